package tv.aio.android.client.views.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.prirono.android.client.PrironoPortListener;
import com.prirono.android.client.PrironoSystemCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Locale;

import prirono.osa2.PrironoSystem;
import prirono.osa2.Problem;
import prirono.osa2.StreamPlayer;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.osa2.listeners.StreamPlayerListener;
import prirono.osa2.listeners.StreamingAuthenticator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.web.WebSettings;

/**
 * Plays Prirono streams through a VideoView. The OSA system resolves the stream URL into a
 * playable URL, which arrives in gotUrl and is handed to play(url). Playback is first requested
 * from onPortBound, not from setup.
 */
public class PriroNoPlayerAdapter extends VideoViewPlayerAdapter {
	private final static String LOG_TAG = "PriroNoPlayerAdapter";

	private static final String NORMAL = "normal";

	private static final String TOKEN_GENERATION_FORMAT_KEY = "format";
	private static final String TOKEN_GENERATION_FORMAT_VALUE = "json";
	private static final String TOKEN_GENERATION_AUTH_KEY = "PrironoAuthid";
	
	private static final String PRIRONO_TOKEN_JSON_KEY = "prirono_token";
	private static final String PRIRONO_AUTH_INFO_JSON_KEY = "auth_info";

	private PrironoSystem mSystem;
	private String mOctoStreamURL;

	private String mPrironoToken;
	private String mPrironoAuthInfo;
	private StreamPlayer mCurrentStream;
	private int mStreamDuration;

	public PriroNoPlayerAdapter(Context context) {
		super(context);
	}

	@Override
	public View setup(BaseAioVideo video) {
		mVideoView = new VideoView(getContext());

		// Buffering is reported at once because nothing can play until the system has bound its
		// port and delivered a URL.
		getOnVideoEventListener().onVideoBuffer();

		mOctoStreamURL = video.getUrl();

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Log.i(LOG_TAG, "onComplete");
				getOnVideoEventListener().onVideoComplete();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				getOnVideoEventListener().onVideoError();
				return true;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
						switch (what) {
						case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						case 702:
							getOnVideoEventListener().onVideoStart();
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							getOnVideoEventListener().onVideoBuffer();
						}
						// Returning false reports the info as unhandled; these events are only
						// observed here.
						return false;
					}
				});

				if (mCurrentStream == null) {
					setupStream();
				}
				getOnVideoEventListener().onVideoDurationChange();
			}
		});

		// open() is asynchronous, and the first requestPlay happens in onPortBound.
		initPrironoSystem();

		return mVideoView;

	}

	@Override
	public void tearDown() {
		if (mCurrentStream != null) {
			mCurrentStream.requestPlayAbort();
			mCurrentStream.close(null);
			mCurrentStream = null;
		}
		// Closing the system gives back the service it bound, so no port or stream reaches this
		// adapter once it is gone.
		if (mSystem != null) {
			mSystem.close();
		}
		super.tearDown();
	}

	@Override
	public boolean switchVideo(BaseAioVideo video) {
		getOnVideoEventListener().onVideoBuffer();
		mOctoStreamURL = video.getUrl();
		// Aborts and closes the previous stream player before setupStream overwrites
		// mCurrentStream.
		if (mCurrentStream != null) {
			mCurrentStream.requestPlayAbort();
			mCurrentStream.close(null);
		}
		// Stops the VideoView so the old URL is not played while the new one is resolved.
		mVideoView.stopPlayback();
		StreamPlayer stream = setupStream();
		// Requests play directly, which relies on setup having created and opened mSystem.
		stream.requestPlay();

		return true;

	}

	public void initPrironoSystem() {
		ProblemListener prob = new ProblemListener() {
			@Override
			public void gotProblem(Problem p) {
				Log.e(LOG_TAG, p.getMessage() + "\n" + p.toString());
				handleProblem(p);
			}
		};

		mSystem = PrironoSystemCreator.create(getContext(), prob,
				new PrironoPortListener() {
					@Override
					public void onPortBound(int port) {
						// Once the port is bound, request stream playback.
						StreamPlayer stream = setupStream();
						stream.requestPlay();
					}
				}, Locale.ENGLISH.getLanguage());

		mSystem.setProblemMessageLanguage(Locale.ENGLISH.getLanguage());
		// Set a progress listener for OSA startup process
		mSystem.setStartupListener(new ProgressListener() {
			@Override
			public void gotProgress(int percent) {
				// Show the progress when the OSA system is starting up
				Log.d(LOG_TAG, "Progress" + Integer.toString(percent));
			}
		});

		// Add player name and version to the player info
		mSystem.addPlayerNameAndVersion("androidmediaplayer",
				"androidmediaplayer", "" + Build.VERSION.SDK_INT);

		mSystem.open();

	}

	/**
	 * Always creates a new StreamPlayer for mOctoStreamURL and stores it in mCurrentStream.
	 * Listeners are attached before returning, and the caller decides whether to call requestPlay.
	 */
	public StreamPlayer setupStream() {
		Log.i(LOG_TAG, "Setting up stream: " + mOctoStreamURL);
		mCurrentStream = mSystem.createStreamPlayer(mOctoStreamURL);

		mCurrentStream.setProblemListener(new ProblemListener() {
			@Override
			public void gotProblem(Problem p) {
				Log.e(LOG_TAG, mOctoStreamURL + ": " + p.getMessage() + " "
						+ p.toString());
				handleProblem(p);
			}
		});

		// If Prirono token authentication is set, then proceed with retrieving a token if necessary
		// or sending the existing token to the prirono player.
		if (AioConfig.getServerConfig().isEnablePrironoTokenAuth()) {
			mCurrentStream
					.setStreamingAuthenticator(new StreamingAuthenticator() {

						@Override
						public void authenticateId(final String authId,
								final StreamPlayer streamPlayer) {
							// If the application has already retrieved the variables then reuse them now
							if (mPrironoAuthInfo != null
									&& mPrironoToken != null) {
								streamPlayer.setAuthorization(
										mPrironoAuthInfo, mPrironoToken);
							}
							// Otherwise make the web service call to retrieve the token information.
							else {
								// Generate URL based on the authId
								Uri.Builder tokenUriBuilder = Uri.parse(
										AioConfig.getPrironoAuthenticationUrl()
												.toString()).buildUpon();
								// Builds a URL such as base?format=json&PrironoAuthid=<authId>.
								tokenUriBuilder.appendQueryParameter(
										TOKEN_GENERATION_FORMAT_KEY,
										TOKEN_GENERATION_FORMAT_VALUE);
								tokenUriBuilder.appendQueryParameter(
										TOKEN_GENERATION_AUTH_KEY, authId);
								String tokenUri = tokenUriBuilder.build()
										.toString();

								// Create a task to retrieve the token.
								new PrironoTokenAuthTask() {
									@Override
									protected void onPostExecute(String result) {
										// Runs on the UI thread. A null or empty result leaves
										// authorization unset and the cache empty, so the next
										// authenticateId request fetches again.
										if (result != null && result.length() > 0) {
											Log.i(LOG_TAG,
													"Retrieved Prirono token");
											try {
												JSONObject tokenResponse = new JSONObject(result);
												// getString throws if a key is missing. If only the
												// token was stored, mPrironoAuthInfo stays null
												// and the cache check above still fails.
												mPrironoToken = tokenResponse.getString(PRIRONO_TOKEN_JSON_KEY);
												mPrironoAuthInfo = tokenResponse.getString(PRIRONO_AUTH_INFO_JSON_KEY);
												streamPlayer.setAuthorization(
														mPrironoAuthInfo,
														mPrironoToken);
											} catch (JSONException e) {
												Log.e(LOG_TAG,
														"Unable to parse prirono token response. "
																+ e.toString());
											}
										}
									}
								}.execute(tokenUri);
							}

						}
					});
		}

		mCurrentStream.setListener(new StreamPlayerListener() {
			@Override
			public void gotNewOnDemandStreamDuration(long duration) {
				Log.i(LOG_TAG, "gotNewOnDemandStreamDuration");
			}

			@Override
			public void gotUrl(String url, long seekOffset, boolean playAfterBuffer) {
				Log.i(LOG_TAG, "gotUrl");
				// The resolved URL must be set on the VideoView from the UI thread, which
				// play(url) does.
				play(url);
			}

			@Override
			public void resolvedNativeSeek(boolean isLive, String playerId) {
				Log.i(LOG_TAG, "resolvedNativeSeek");
			}

			@Override
			public void resolvedNoSeek(boolean isLive, String playerId) {
				Log.i(LOG_TAG, "resolvedNoSeek");
			}

			@Override
			public void resolvedOsaSeek(boolean isLive, long durationTime,
					String playerId) {
				Log.i(LOG_TAG, "resolvedOsaSeek");
				// The duration is in milliseconds, narrowed to int. Values above Integer.MAX_VALUE
				// (about 24.8 days) wrap around.
				mStreamDuration = (int) durationTime;
			}
		});

		return mCurrentStream;
	}

	public void play(final String url) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		Activity act = (Activity) getContext();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVideoView.setVideoPath(url);
				play();
			}
		});

	}

	private void handleProblem(Problem p) {
		// Problems carrying the NORMAL id are not reported as errors.
		if (!p.hasProblemId(NORMAL) && getContext() != null) {
			Activity act = (Activity) getContext();
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listener is checked again because it may have been cleared before this
					// runnable runs.
					if (getOnVideoEventListener() != null) {
						getOnVideoEventListener().onVideoError();
					}
				}
			});

		}
	}

	@Override
	public int getDuration() {
		// Prirono returns milliseconds
		return mStreamDuration / 1000;
	}

	// Async task to make the http request for the prirono token.
	class PrironoTokenAuthTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = null;
			String responseString = null;
			HttpContext localContext = new BasicHttpContext();
			HttpGet request = new HttpGet(uri[0]);
			// Sends the app's session cookies for this URL, so the token request carries the same
			// session.
			for (HttpCookie cookie : WebSettings.getInstance().getCookieManager().getCookieStore()
					.get(URI.create(uri[0]))) {
				request.addHeader("Cookie", cookie.toString());
			}
			try {
				response = httpclient.execute(request, localContext);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// Decodes with the platform default charset.
					responseString = out.toString();
				} else {
					// Closes the connection
					response.getEntity().getContent().close();
					// Thrown so non-200 responses reach the same log-and-return-null path as
					// network errors.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				Log.e(LOG_TAG,
						"Error retrieve prirono token. " + e.toString());
			} catch (IOException e) {
				Log.e(LOG_TAG,
						"Error retrieve prirono token. " + e.toString());
			}
			return responseString;
		}
	}
}
