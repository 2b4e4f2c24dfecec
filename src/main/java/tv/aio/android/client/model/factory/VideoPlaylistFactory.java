/*
 * Builds VideoPlaylist objects using only the VideoFactory mappings; playlists add no fields of
 * their own.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONObject;

import tv.aio.android.client.model.VideoPlaylist;

public class VideoPlaylistFactory extends VideoFactory {

	@Override
	public VideoPlaylist fromJSONObject(JSONObject json) {
		VideoPlaylist videoPlaylist = new VideoPlaylist();
		return this.setJSONObjectMappings(videoPlaylist, json);
	}

	/**
	 * Declared with a VideoPlaylist return type, so fromJSONObject can return the playlist without
	 * a cast.
	 */
	protected VideoPlaylist setJSONObjectMappings(VideoPlaylist videoPlaylist, JSONObject json) {

		super.setJSONObjectMappings(videoPlaylist, json);
		return videoPlaylist;
	}
}
