/*
 * A channel that came from a search, which also keeps the search term and whether the search was
 * run against AIO or YouTube.
 */
package tv.aio.android.client.model;

public class SearchChannel extends Channel {
	
	private SearchTypes mSearchType;
	private String mSearchTerm; 
	
	public enum SearchTypes{
		AIO,
		YOUTUBE
	}

	public SearchTypes getSearchType() {
		return mSearchType;
	}

	public void setSearchType(SearchTypes mSearchType) {
		this.mSearchType = mSearchType;
	}

	public String getSearchTerm() {
		return mSearchTerm;
	}

	public void setSearchTerm(String mSearchTerm) {
		this.mSearchTerm = mSearchTerm;
	}

}
