/*
 * Playlist video that never belongs to a channel, so getChannelId always returns null.
 */
package tv.aio.android.client.model;

/**
 * 
 * Video playlist.
 * 
 */
public class VideoPlaylist extends Video {

    @Override
    public Integer getChannelId() {
        return null;
    }
}
