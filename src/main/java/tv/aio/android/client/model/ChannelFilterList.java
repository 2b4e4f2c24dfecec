/*
 * Holds the package and tag filter lists and finds a filter by kind and name in the matching list.
 */
package tv.aio.android.client.model;

import java.util.Iterator;
import java.util.List;

import tv.aio.android.client.model.ChannelFilter.ChannelFilterType;

public class ChannelFilterList extends BaseAioModel {
	private List<ChannelFilter> mPackageFilters;
	private List<ChannelFilter> mChannelTagFilters;
	
	public List<ChannelFilter> getPackageFilters() {
		return mPackageFilters;
	}

	public void setPackageFilters(List<ChannelFilter> mPackageFilters) {
		this.mPackageFilters = mPackageFilters;
	}

	public List<ChannelFilter> getChannelTagFilters() {
		return mChannelTagFilters;
	}

	public void setChannelTagFilters(List<ChannelFilter> mChannelTypeFilters) {
		this.mChannelTagFilters = mChannelTypeFilters;
	}
	
	/**
	 * Only TAG and PACKAGE select a list; ALL, SEARCH, null or an unset list give null. The scan
	 * returns the first filter whose name equals filterName, and each stored filter needs a
	 * non-null name because equals is called on it.
	 */
	public ChannelFilter getChannelFilter(ChannelFilterType filterType, String filterName) {
		List<ChannelFilter> filters = null;
		ChannelFilter filter;
		if (filterType == ChannelFilterType.TAG) {
			filters = mChannelTagFilters;
		} else if (filterType == ChannelFilterType.PACKAGE) {
			filters = mPackageFilters;
		}
		if (filters != null) {
			Iterator<ChannelFilter> iterator = filters.iterator();
			while (iterator.hasNext()) {
				filter = iterator.next();
				if (filter.getName().equals(filterName)) {
					return filter;
				}
			}
		}
		return null;
	}
}
