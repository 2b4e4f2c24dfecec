package tv.aio.android.client.model;

/**
 * Categories for VoD videos.
 * 
 */
public enum VodCategory {
    /**
     * These strings are the values exchanged with the API server; changing one changes what
     * fromServerValue accepts and what getServerValue sends.
     */
    MOVIE("movie"), TV_SHOW("tv"), OTHER("other"), ADULT("adult");

    private String serverValue;

    private VodCategory(String serverValue) {
        this.serverValue = serverValue;
    }

    public static VodCategory fromServerValue(String string) {
        for (VodCategory category : VodCategory.values()) {
            // The match is exact and case-sensitive; a null or unknown string returns null and
            // does not throw.
            if (category.getServerValue().equals(string)) {
                return category;
            }
        }
        return null;
    }

    /**
     * @return the string to send back to the API server representing the given category
     */
    public String getServerValue() {
        return serverValue;
    }
}
