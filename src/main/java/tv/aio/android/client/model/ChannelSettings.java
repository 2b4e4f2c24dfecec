/*
 * Holds channel id lists for favourites, disabled and locked channels. Favourites and disableds
 * are copied on both set and get, so callers never share the stored list. The locked list is
 * stored and returned as given.
 */
package tv.aio.android.client.model;

import java.util.ArrayList;
import java.util.List;

public class ChannelSettings extends BaseAioModel {
	private List<Integer> mFavorites;
	private List<Integer> mDisableds;
	private List<Integer> mLocked;
	
	
	
	/**
	 * When unset, returns a fresh empty list that is not stored.
	 */
	public List<Integer> getFavorites() {
		return mFavorites == null ? new ArrayList<Integer>() : new ArrayList<Integer>(mFavorites);
	}
	public void setFavorites(List<Integer> favorites) {
		// Needs a non-null list, as the ArrayList copy constructor throws on null.
		this.mFavorites = new ArrayList<Integer>(favorites);
	}
	public List<Integer> getDisableds() {
		return mDisableds == null ? new ArrayList<Integer>() : new ArrayList<Integer>(mDisableds);
	}
	public void setDisableds(List<Integer> disableds) {
		this.mDisableds = new ArrayList<Integer>(disableds);
	}
	
	/**
	 * When unset, the fresh empty list is not kept, so additions to it are not stored.
	 */
	public List<Integer> getLocked() {
		return mLocked == null ? new ArrayList<Integer>() : mLocked;
	}
	
	public void setLocked(List<Integer> locked) {
		this.mLocked = locked;
	}
	
}
