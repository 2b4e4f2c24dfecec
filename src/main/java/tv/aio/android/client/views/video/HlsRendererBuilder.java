package tv.aio.android.client.views.video;

import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds the video and audio renderers of an HLS stream for the ExoPlayerAdapter. The playlist is
 * read off the main thread: a master playlist leads to its first variant, and a media playlist
 * that ends with #EXT-X-ENDLIST lasts as long as its segments together. Without that tag the
 * stream is live and its length is unknown. The renderers, or the error, reach the callback on
 * the adapter's main handler.
 */
public class HlsRendererBuilder implements ExoPlayerAdapter.RendererBuilder {
	private static final String LOG_TAG = HlsRendererBuilder.class.getSimpleName();

	private final ExoPlayerAdapter mPlayerAdapter;
	private final String mUserAgent;
	private final String mUrl;
	private final String mContentId;

	public HlsRendererBuilder(ExoPlayerAdapter playerAdapter, String userAgent, String url, String contentId) {
		mPlayerAdapter = playerAdapter;
		mUserAgent = userAgent;
		mUrl = url;
		mContentId = contentId;
	}

	@Override
	public void buildRenderers(final ExoPlayerAdapter.RendererBuilderCallback callback) {
		// Read here, not in the constructor: the adapter makes its handler after building this.
		final Handler mainHandler = mPlayerAdapter.getMainHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long durationUs = readDurationUs(mUrl);
					Log.d(LOG_TAG, "Content " + mContentId + " lasts " + durationUs + " us");
					final MediaCodecVideoTrackRenderer videoRenderer =
							new MediaCodecVideoTrackRenderer(durationUs, mainHandler, mPlayerAdapter);
					final MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(durationUs);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onRenderers(videoRenderer, audioRenderer);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onRenderersError(e);
						}
					});
				}
			}
		}, LOG_TAG).start();
	}

	/**
	 * Returns the length of the stream in microseconds, or TrackRenderer.UNKNOWN_TIME_US for a live
	 * one. A playlist that does not start with #EXTM3U is an error.
	 */
	private long readDurationUs(String playlistUrl) throws IOException {
		URLConnection connection = new URL(playlistUrl).openConnection();
		connection.setRequestProperty("User-Agent", mUserAgent);
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			String line = reader.readLine();
			if (line == null || !line.trim().equals("#EXTM3U")) {
				throw new IOException("Not an HLS playlist: " + playlistUrl);
			}
			double seconds = 0;
			boolean variantNext = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					variantNext = true;
				} else if (variantNext && line.length() > 0 && !line.startsWith("#")) {
					return readDurationUs(new URL(new URL(playlistUrl), line).toString());
				} else if (line.startsWith("#EXTINF:")) {
					// "#EXTINF:9.97," gives 9.97 seconds; a title may follow the comma.
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				} else if (line.equals("#EXT-X-ENDLIST")) {
					return (long) (seconds * 1000000);
				}
			}
			return TrackRenderer.UNKNOWN_TIME_US;
		} finally {
			reader.close();
		}
	}
}
