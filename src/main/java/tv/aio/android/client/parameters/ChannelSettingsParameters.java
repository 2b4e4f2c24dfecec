/*
 * Holds a user's lists of favorite, disabled and locked channel ids. Each list is copied on the
 * way in and on the way out, so callers cannot change the stored lists. The two array methods
 * render the favorite and disabled lists as bracketed text.
 */
package tv.aio.android.client.parameters;

import java.util.ArrayList;
import java.util.List;

public class ChannelSettingsParameters extends BaseAioParameters{
    private int mUserId;
    private List<Integer> mFavorites;
    private List<Integer> mDisabled;
    private List<Integer> mLocked;

    public List<Integer> getFavorites() {
        // Each getter returns a fresh list, so the matching setter must have been called first; a
        // null field cannot be copied.
        return new ArrayList<>(mFavorites);
    }

    public void setFavorites(List<Integer> favorites) {
        this.mFavorites = new ArrayList<>(favorites);
    }

    public List<Integer> getDisabled() {
        return new ArrayList<>(mDisabled);
    }

    public void setDisabled(List<Integer> disabled) {
        this.mDisabled = new ArrayList<>(disabled);
    }

    public List<Integer> getLocked() {
        return new ArrayList<>(mLocked);
    }

    public void setLocked(List<Integer> locked) {
        this.mLocked = new ArrayList<>(locked);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getFavoritesArray () {
        // For favorites 1 and 2 the builder grows to "[ 1, 2," and the last comma becomes a
        // bracket, giving "[ 1, 2]"; an empty list gives "[]".
        StringBuilder favs = new StringBuilder();
        favs.append("[");
        for (int i: mFavorites) {
            favs.append(" "+ i + ",");
        }
        // Replace the trailing comma; an empty list only needs closing
        if (favs.charAt(favs.length()-1) == ',') {
            favs.replace(favs.length()-1, favs.length(), "]");
        } else {
            favs.append("]");
        }
        return favs.toString();
    }

    public String getDisabledsArray () {
        StringBuilder dis = new StringBuilder();
        dis.append("[");
        for (int i: mDisabled) {
            dis.append(" "+ i + ",");
        }
        // Replace the trailing comma; an empty list only needs closing
        if (dis.charAt(dis.length()-1) == ',') {
            dis.replace(dis.length()-1, dis.length(), "]");
        } else {
            dis.append("]");
        }
        return dis.toString();
    }

}
