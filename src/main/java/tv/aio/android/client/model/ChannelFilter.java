/*
 * Pairs a filter name with its kind; the nested enum maps each kind to a numeric code and parses
 * it back from a number or a name.
 */
package tv.aio.android.client.model;

public class ChannelFilter extends BaseAioModel {	
	private String mName;
	private ChannelFilterType mFilterType;
	
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public ChannelFilterType getType() {
		return mFilterType;
	}
	public void setType(ChannelFilterType filterType) {
		this.mFilterType = filterType;
	}
	
	
	
	/**
	 * Codes run 1 to 4 in declaration order; getCode gives a constant's code.
	 */
	public enum ChannelFilterType {
		ALL(1),
		TAG(2),
		PACKAGE(3),
		SEARCH(4);
		
		private int mCode;
		
		ChannelFilterType(int fitlerCode) {
			mCode = fitlerCode;
		}
		
		/**
		 * Unknown codes give null, e.g. 3 gives PACKAGE and 7 gives null.
		 */
		public static ChannelFilterType fromInteger(int x) {
	        switch(x) {
	        case 1:
	            return ALL;
	        case 2:
	            return TAG;
	        case 3:
	            return PACKAGE;
	        case 4:
	            return SEARCH;
	        }
	        return null;
	    }
		
		/**
		 * Compares against the constant names after trimming both sides, case-sensitively: " TAG "
		 * gives TAG, "tag" gives null.
		 */
		public static ChannelFilterType fromString(String value) {
			if (value != null) {
				for (ChannelFilterType filterType : ChannelFilterType.values()) {
					if (filterType.toString().trim().equals(value.trim())) {
						return filterType;
					}
				}
			}
			return null;
		}
		
		public int getCode() {
			return this.mCode;
		}
	}
}
