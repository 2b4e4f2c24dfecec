package tv.aio.android.client.model;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 
 * A watch list for programs and/or channels (carriers) to which the user wants to be notified about
 * airings.
 * 
 */
public class WatchList extends BaseAioModel {

    /**
     * Watch list item type.
     */
    public enum WatchListTypes {
        /**
         * fromString matches against these lowercase values, not the constant names.
         */
        TITLE("title"), CARRIER("carrier");

        /**
         * Type value.
         */
        private String mType;

        /**
         * Constructor.
         * 
         * @param type Type value.
         */
        private WatchListTypes(String type) {
            mType = type;
        }

        /**
         * Returns watch list type from string.
         * 
         * @param type Watch list type as string.
         * @return Watch list type, or null if no such type exists.
         */
        public static WatchListTypes fromString(String type) {
            for (WatchListTypes watchType : WatchListTypes.values()) {
                // type must not be null. The match is exact and case-sensitive, so "carrier"
                // matches but "CARRIER" returns null.
                if (type.equals(watchType.toString())) {
                    return watchType;
                }
            }
            return null;
        }

        /**
         * Returns watch list type as string.
         * 
         * @return Watch list type as string.
         */
        @Override
        public String toString() {
            // Returns the lowercase value, so String.valueOf(CARRIER) gives "carrier", not the
            // constant name.
            return mType;
        }
    }

    private int mId;

    private WatchListTypes mType;

    private String mTitle;

    private HashMap<WatchListTypes, HashSet<String>> mWatchList;

    private int mUserId;

    /**
     * Both types start with an empty set so add, remove and exists work for either type without a
     * null check.
     */
    public WatchList() {
        mWatchList = new HashMap<WatchListTypes, HashSet<String>>();
        mWatchList.put(WatchListTypes.TITLE, new HashSet<String>());
        mWatchList.put(WatchListTypes.CARRIER, new HashSet<String>());
    }

    /**
     * Sets ignore duplicates. A type with no entry in the map is silently skipped.
     */
    public void addWatchListItem(WatchListTypes type, String title) {
        if (mWatchList.containsKey(type)) {
            mWatchList.get(type).add(title);
        }
    }

    public void removeWatchListItem(WatchListTypes type, String title) {
        if (mWatchList.containsKey(type) && mWatchList.get(type) != null) {
            mWatchList.get(type).remove(title);
        }
    }

    /**
     * Returns false for a type with no entry in the map.
     */
    public boolean watchItemExists(WatchListTypes type, String title) {
        if (mWatchList.containsKey(type)) {
            return mWatchList.get(type).contains(title);
        }
        return false;
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * These override the base id accessors with this class's own field.
     */
    @Override
    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * Returns the live map; changes made through it change this list.
     */
    public HashMap<WatchListTypes, HashSet<String>> getWatchList() {
        return mWatchList;
    }

    public void setWatchList(HashMap<WatchListTypes, HashSet<String>> mWatchList) {
        // Replaces the map seeded by the constructor. For a type missing from the new map, add
        // does nothing and exists returns false.
        this.mWatchList = mWatchList;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * @return the mType
     */
    public WatchListTypes getType() {
        return mType;
    }

    /**
     * @param type the mType to set
     */
    public void setType(WatchListTypes type) {
        this.mType = type;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title the mTitle to set
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

}
