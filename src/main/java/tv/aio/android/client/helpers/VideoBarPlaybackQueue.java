package tv.aio.android.client.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.parameters.VideoBarParameters;

/**
 * Handles playing the appropriate from the next/previous queues.
 * It will handle making sure there are enough videos in the queue by
 * making server calls when necessary. It also saves off the position
 * of where the user is watching (the page position of the parameters)
 * in case they scroll back.
 */
public class VideoBarPlaybackQueue
{
	private static final String LOG_TAG = VideoBarPlaybackQueue.class.getSimpleName();
	private static final int MINIMUM_QUEUE_SIZE = 2;

	private BaseAioVideoHelper mBaseAioVideoHelper;

	// This is the video that is currently playing. It is saved for
	// if they scroll back and forth.  It is null when nothing is
	// playing in the queue.
	VideoBarParameters mNextVideoBarParameters = null;

	// Used for keeping track of the previous portion of the queue
	VideoBarParameters mPreviousVideoBarParameters = null;

	// Current video index in the history queue
	// index of -1 means nothing has been played yet.
	int mHistoryCurrentIndex = -1;

	// The history of all items in the queue.
	List<Video> mHistory = new LinkedList<>();

	// The queue of videos
	Queue<Video> mNextVideosQueue = new LinkedList<Video>();

	// The queue of videos that can go before the current history index
	Queue<Video> mPreviousVideosQueue = new LinkedList<Video>();

	// Keeps track of the outstanding video requests (for the timer)
	Queue<LoadVideoServerRequest> mOutstandingLoadVideoRequests = new LinkedList<LoadVideoServerRequest>();

	// Cache of the responses from the server.
	List<LoadVideoServerResponse> mLoadVideoResponseCache = new ArrayList<LoadVideoServerResponse>();

	// Timer of the pending response recheck, null when no recheck is scheduled.
	private Timer mRecheckTimer = null;

	/**
	 * Constructor
	 *
	 * @param baseAioVideoHelper - BaseAioVideoHelper to load the video from
	 */
	public VideoBarPlaybackQueue(BaseAioVideoHelper baseAioVideoHelper)
	{
		mBaseAioVideoHelper = baseAioVideoHelper;

		resetAllObjectState();
	}

	/**
	 * Resets the object fields (clears lists, queues, etc)
	 */
	private void resetAllObjectState()
	{
		if (mRecheckTimer != null)
		{
			mRecheckTimer.cancel();
			mRecheckTimer = null;
		}
		mHistoryCurrentIndex = -1;
		mHistory.clear();
		mNextVideosQueue.clear();
		mPreviousVideosQueue.clear();
		mOutstandingLoadVideoRequests.clear();
		mLoadVideoResponseCache.clear();
		mNextVideoBarParameters = null;
		mPreviousVideoBarParameters = null;
	}

	/**
	 * Sets the currently playing video, and fills the playback queue.
	 *
	 * @param currentlyPlaying - VideoBarParameters of the video that is currently selected
	 * @param videoOffset - the offset for this video (normally 0, but could be -1, -2, etc)
	 */
	public synchronized void setCurrentlyPlaying(final VideoBarParameters currentlyPlaying, final int videoOffset)
	{
		if (currentlyPlaying == null)
		{
			Log.e(LOG_TAG, "Playback queue should never get a null VideoBarParameters object, ignoring it.");
		}
		else
		{
			resetAllObjectState();

			// Two separate copies, so the next side can move forward page by page and the previous
			// side backward, without either changing the caller's object.
			mNextVideoBarParameters = currentlyPlaying.copy();
			mPreviousVideoBarParameters = currentlyPlaying.copy();
			// Example: selected index 3 with an offset of -1 gives 4, and 0 leaves the index as it
			// is.
			int videoClickedIndex = mNextVideoBarParameters.getOnPageLoadedSelectedIndex();
			videoClickedIndex -= videoOffset;

			// LOAD_FOR_BOTH fills both queues from the same page and puts the clicked video into
			// the history.
			loadCurrentPageIntoQueue(videoClickedIndex, LoadState.LOAD_FOR_BOTH);
		}
	}

	/**
	 * Gets the next video in the playback queue.
	 *
	 * @return Video - Video object to load, null if at end of playback queue.
	 */
	public synchronized Video getNext()
	{
		// This is also true when the history is empty, since -1 >= 0 - 1.
		boolean playingLastShowInHistory = mHistoryCurrentIndex >= mHistory.size() - 1;
		Video video = null;

		if (!playingLastShowInHistory)
		{
			// We are not at the end of our queue, just return the next item there.
			mHistoryCurrentIndex++;
			// The index moves first, so it always names the video being returned.
			video = mHistory.get(mHistoryCurrentIndex);
		}
		else
		{
			// We are at the end of our queue, so return the next video in the series,
			// if there is no more next will return null, so return null to let
			// the caller know.
			Video newVideo = addNextVideoToHistory();
			boolean foundAnotherToAdd = newVideo != null;

			video  = foundAnotherToAdd ? newVideo : null;
		}

		return video;
	}

	/**
	 * Gets the previous video in the playback queue.
	 *
	 * @return Video - Video object to load, null if at end of playback queue.
	 */
	public synchronized Video getPrevious()
	{
		// An index of 0 or -1 both count as being at the start.
		boolean playingFirstShowInHistory = mHistoryCurrentIndex <= 0;
		Video video = null;

		// We are not at the start of our queue, just go back to the previous item.
		if (!playingFirstShowInHistory)
		{
			mHistoryCurrentIndex--;
			video = mHistory.get(mHistoryCurrentIndex);
		}
		else
		{
			// We are at the start of our queue, so see if there is
			// anything else to add to our previous list.
			Video newVideo = addPreviousVideoToHistory();
			boolean foundAnotherToAdd = newVideo != null;

			video = foundAnotherToAdd ? newVideo : null;
		}

		return video;
	}

	/**
	 * Adds the next video from the next queue to the history.
	 *
	 * @return Video - the next video on the list.
	 */
	private Video addNextVideoToHistory()
	{
		Video video = null;

		if(mNextVideosQueue.isEmpty())
		{
			Log.i(LOG_TAG, "NextQueueEmpty, Should only happen when at end of playlist");
		}
		else
		{
			// Getting the next video and adding this to the history
			video = mNextVideosQueue.poll();
			Log.d(LOG_TAG, "AddNewVideoToHistory: "+video.getTitle());

			mHistory.add(video);
			mHistoryCurrentIndex++;

			loadMoreIntoQueueIfNeeded();
		}

		return video;
	}

	/**
	 * Adds a new video to the previous list.
	 *
	 * @return Video = the previous video on the list.
	 */
	private Video addPreviousVideoToHistory()
	{
		Video video = null;

		if(mPreviousVideosQueue.isEmpty())
		{
			Log.i(LOG_TAG, "PreviousQueueEmpty, Should only happen when at start of playlist");

			// When there is nothing earlier, the first history entry is returned again and the
			// index is left alone.
			if(mHistory.size() > 0)
			{
				video = mHistory.get(0);
			}
		}
		else
		{
			// Getting the previous video and adding that to the front of the stack
			video = mPreviousVideosQueue.poll();
			// Inserted at the front. The index is not changed, so an index of 0 now names the
			// inserted video.
			mHistory.add(0, video);

			loadMoreIntoQueueIfNeeded();
		}

		return video;
	}

	/**
	 * Loads more into the queue if needed.
	 */
	private void loadMoreIntoQueueIfNeeded()
	{
		loadMoreIntoQueueIfNeeded(mNextVideosQueue.size(), mPreviousVideosQueue.size());
	}

	/**
	 * Loads more into the queue if needed.
	 *
	 * @param nextVideoQueueSize - size of the next queue
	 * @param previousVideoQueueSize - size of the previous queue
	 */
	private void loadMoreIntoQueueIfNeeded(int nextVideoQueueSize, int previousVideoQueueSize)
	{
		// If either the next or previous queue has gotten
		// down to the minimum threshold, we will load more in.
		// Note: Loading more will load a whole page from where the request is being made
		//		 so that some of the videos may be doubled up, but that should mostly only
		//		 be the first one of each end.
		if (nextVideoQueueSize < MINIMUM_QUEUE_SIZE)
		{
			loadNextPageIntoQueue();
		}

		if (previousVideoQueueSize < MINIMUM_QUEUE_SIZE)
		{
			loadPreviousPageIntoQueue();
		}
	}

	/**
	 * Loads the next page into the playback queue.
	 */
	private void loadNextPageIntoQueue()
	{
		// The page number is advanced before loadCurrentPageIntoQueue copies the parameters, so
		// the request carries the new page.
		int nextPage = mNextVideoBarParameters.getCurrentPage() + 1;
		mNextVideoBarParameters.setCurrentPage(nextPage);

		loadCurrentPageIntoQueue(0, LoadState.LOAD_FOR_NEXT_QUEUE);
	}

	/**
	 * Loads the previous page into the playback queue.
	 */
	private void loadPreviousPageIntoQueue()
	{
		int previousPage = mPreviousVideoBarParameters.getCurrentPage() - 1;

		// Page 0 is the first page, so nothing is requested below it.
		if (previousPage >= 0)
		{
			mPreviousVideoBarParameters.setCurrentPage(previousPage);

			loadCurrentPageIntoQueue(0, LoadState.LOAD_FOR_PREVIOUS_QUEUE);
		}
	}

	/**
	 * Loads the current page into the queue.
	 *
	 * @param startingIndex - 0 based index to start from
	 * @param loadState - if the load is for next queue or previous queue
	 */
	private void loadCurrentPageIntoQueue(int startingIndex, LoadState loadState)
	{
		if (mNextVideoBarParameters == null)
		{
			Log.e(LOG_TAG, "Tried to load next page without the VideoBarParameters being populated.");
		}
		else
		{
			boolean useNext = (loadState == LoadState.LOAD_FOR_NEXT_QUEUE || loadState == LoadState.LOAD_FOR_BOTH);
			// The request gets its own copy, so later page changes do not alter a request already
			// sent. The reference of this copy is also the key that matches the response to it.
			VideoBarParameters parameters = useNext ?
											mNextVideoBarParameters.copy() :
											mPreviousVideoBarParameters.copy();
			LoadVideoServerRequest serverRequest = new LoadVideoServerRequest(parameters, startingIndex, loadState);
			BaseAioEvent getVideosCallback = new GetVideosEvent(serverRequest);

			// The request is queued before the call, so a response arriving during the call still
			// finds it outstanding.
			mOutstandingLoadVideoRequests.add(serverRequest);
			mBaseAioVideoHelper.getVideoClipList(parameters, getVideosCallback);

			// Next and Previous videos are based on where the next and previous queues will end up
			int videosToBeLoadedForNext = mNextVideoBarParameters.getPageSize() - (startingIndex + 1);
			int videosToBeLoadedForPrevious = startingIndex;

			if (loadState == LoadState.LOAD_FOR_BOTH)
			{
				loadMoreIntoQueueIfNeeded(videosToBeLoadedForNext, videosToBeLoadedForPrevious);
			}
		}
	}

	/**
	 * This will handle going through the responses from the server and filling into
	 * the queues.  If a response is not found, it will make the response after a wait
	 * or if the re-request flag is set will make the call again.
	 *
	 * @param reRequestOnFailure - if the function should re-request when a call fails
	 */
	private void handleServerResponses(boolean reRequestOnFailure)
	{
		boolean continueToLoop = true;

		// Responses are applied strictly in the order they were requested. A response that arrives
		// early waits in the cache until the requests ahead of it are done.
		while(continueToLoop && mOutstandingLoadVideoRequests.size() > 0)
		{
			LoadVideoServerRequest serverRequest = mOutstandingLoadVideoRequests.peek();
			LoadVideoServerResponse videoServerResponse = getLoadVideoResponseFromCache(serverRequest.getVideoLoadRequest());

			if(videoServerResponse == null)
			{
				handleMissingResponse(serverRequest, reRequestOnFailure);

				// The response hasn't gotten back yet, so we wait for this to come in order
				// and go through after it is not null.
				continueToLoop = false;
			}
			else
			{
				// We currently auto fill in the history in case they want to scroll back, so for every new request we
				// make we add to both the previous queue and the next queue.
				LoadState loadState = videoServerResponse.getLoadState();

				boolean addToNext = loadState == LoadState.LOAD_FOR_NEXT_QUEUE || loadState == LoadState.LOAD_FOR_BOTH;
				if(addToNext)
				{
					addVideosToNextQueue(videoServerResponse);
				}

				boolean addToPrevious = loadState == LoadState.LOAD_FOR_PREVIOUS_QUEUE || loadState == LoadState.LOAD_FOR_BOTH;
				if(addToPrevious)
				{
					addVideosToPreviousQueue(videoServerResponse);
				}

				// This is a FIFO queue so opt to just use poll instead of remove
				mOutstandingLoadVideoRequests.poll();
			}
		}
	}

	/**
	 * Handles the request when there is no response available in the cache.
	 *
	 * @param serverRequest - LoadVideoServerRequest request
	 * @param reRequestOnFailure - if the function should re-request when a call fails
	 */
	private void handleMissingResponse(final LoadVideoServerRequest serverRequest, boolean reRequestOnFailure)
	{
		// On the first pass (false) a recheck is scheduled 2000 ms later on the Timer's own
		// thread. That recheck passes true, so if the response is still missing it resends instead
		// of waiting again.
		boolean sendRequestIfNoRespsoneAfterWait = !reRequestOnFailure;

		// If we are not re-requesting yet, check the responses again after a 2sec
		// delay, this time re-requesting if the response is still missing.
		if (sendRequestIfNoRespsoneAfterWait)
		{
			if (mRecheckTimer == null)
			{
				final Timer timer = new Timer();
				mRecheckTimer = timer;
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						synchronized (VideoBarPlaybackQueue.this)
						{
							if (mRecheckTimer == timer)
							{
								mRecheckTimer = null;
								handleServerResponses(true);
							}
						}
						timer.cancel();
					}
				}, 2*1000);
			}
		}
		else
		{
			BaseAioEvent getVideosCallback = new GetVideosEvent(serverRequest);
			// The resend reuses the same parameters object, so its response still matches by
			// reference. The request stays at the head of the outstanding queue.
			mBaseAioVideoHelper.getVideoClipList(serverRequest.getVideoLoadRequest(), getVideosCallback);
		}
	}

	/**
	 * This will attempt to find a response for the specified request in the aio video response
	 * cache.  If found, it will remove it, and return it.
	 *
	 * @param loadVideoRequest
	 * @return LoadVideoServerResponse, if not found, will return null
	 */
	private LoadVideoServerResponse getLoadVideoResponseFromCache(VideoBarParameters loadVideoRequest)
	{
		LoadVideoServerResponse videoServerResponseFound = null;

		Iterator<LoadVideoServerResponse> itr = mLoadVideoResponseCache.iterator();

		while (itr.hasNext())
		{
			LoadVideoServerResponse videoServerResponse = itr.next();

			// This compares references, not equals(): only the exact object sent with the request
			// will match.
			if (loadVideoRequest == videoServerResponse.getRequest())
			{
				videoServerResponseFound = videoServerResponse;

				// The loop breaks right after removing, so the iterator is never advanced over the
				// changed list.
				mLoadVideoResponseCache.remove(videoServerResponseFound);
				break;
			}
		}

		return videoServerResponseFound;
	}

	/**
	 * Adds the videos to the next queue.  Must be in sync with the addVideosToPreviousQueue function
	 * in order to make sure both the next and previous are calculated the same.
	 *
	 * @param videoServerResponse - LoadVideoServerResponse
	 */
	private void addVideosToNextQueue(LoadVideoServerResponse videoServerResponse)
	{
		int startingIndex 	= videoServerResponse.getStartingIndex();
		BaseAioVideo[] aioVideos = videoServerResponse.getAioVideos();

		// Only for the initial load is the item at startingIndex the clicked video. It goes to the
		// history and not to the next queue.
		boolean addStartingIndexToHistory = videoServerResponse.getLoadState() == LoadState.LOAD_FOR_BOTH;

		if(addStartingIndexToHistory)
		{
			// This just adds the clicked show to the history. It should not be
			// added to the playback queue, but we need it to get it into the
			// playback queue when the next or back button is eventually clicked.
			boolean indexExists = startingIndex < aioVideos.length;
			Video currentVideo = indexExists ? (Video)aioVideos[startingIndex] : null;

			if(currentVideo != null)
			{
				mHistory.add(currentVideo);
				mHistoryCurrentIndex++;
			}

			// This is incremented even when nothing was added, so the clicked slot is always
			// skipped.
			startingIndex++;
		}

		for (int i = startingIndex; i < aioVideos.length; i++)
		{
			Video video = (Video) aioVideos[i];

			if (video == null)
			{
				Log.e(LOG_TAG, "Should always be a video! video: " + aioVideos[i]);
			}
			else
			{
				mNextVideosQueue.add(video);
			}
		}
	}

	/**
	 * Adds the videos to the previous queue.  Must be in sync with the addVideosToNextQueue function
	 * in order to make sure both the next and previous are calculated the same.
	 *
	 * @param videoServerResponse - LoadVideoServerResponse
	 */
	private void addVideosToPreviousQueue(LoadVideoServerResponse videoServerResponse)
	{
		BaseAioVideo[] aioVideos = videoServerResponse.getAioVideos();

		// Page loads add the whole page in reverse. The initial load starts just before the
		// clicked item. Example: clicked index 3 adds 2, 1, 0.
		int startingIndex = aioVideos.length - 1;
		boolean startingIndexAffectsPreviousQueue = videoServerResponse.getLoadState() == LoadState.LOAD_FOR_BOTH;
		if(startingIndexAffectsPreviousQueue)
		{
			startingIndex = videoServerResponse.getStartingIndex() - 1;
		}

		// We go in reverse so the videos end up in the previous queue
		// in the correct order.
		for (int i = startingIndex; i >= 0; i--)
		{
			Video video = (Video) aioVideos[i];

			if (video == null)
			{
				Log.e(LOG_TAG, "Should always be a video! video: " + aioVideos[i]);
			}
			else
			{
				mPreviousVideosQueue.add(video);
			}
		}
	}

	/**
	 * This class is keeps track of a video bar response from the server
	 * along with the request that it came from.
	 */
	private class LoadVideoServerResponse
	{
		/**
		 * This is the same object as the request's parameters, so the cache lookup can match it by
		 * reference.
		 */
		private VideoBarParameters mRequest;
		private int mStartingIndex;
		private BaseAioVideo[] mAioVideos;
		private LoadState mLoadState;

		/**
		 * Constructor
		 * @param request
		 * @param aioVideos
		 * @param startingIndex - the index where we started
		 * @param loadState - LoadState which queue this loaded into.
		 */
		public LoadVideoServerResponse(VideoBarParameters request, BaseAioVideo[] aioVideos, int startingIndex, LoadState loadState)
		{
			mRequest = request;
			mAioVideos = aioVideos;
			mStartingIndex = startingIndex;
			mLoadState = loadState;
		}

		public VideoBarParameters getRequest()
		{
			return mRequest;
		}

		public BaseAioVideo[] getAioVideos()
		{
			return mAioVideos;
		}

		public int getStartingIndex()
		{
			return mStartingIndex;
		}

		public LoadState getLoadState()
		{
			return mLoadState;
		}
	}

	/**
	 * This class is keeps track of a video bar request to the server
	 * since we have to pass some additional data through to the server
	 */
	private class LoadVideoServerRequest
	{
		private VideoBarParameters mVideoLoadRequest;
		private int mStartingIndex;
		private LoadState mLoadState;

		/**
		 * Constructor
		 * @param videoLoadRequest
		 * @param startingIndex - the index where we started
		 * @param loadState - LoadState which queue this loaded into.
		 */
		public LoadVideoServerRequest(VideoBarParameters videoLoadRequest, int startingIndex, LoadState loadState)
		{
			mVideoLoadRequest = videoLoadRequest;
			mStartingIndex = startingIndex;
			mLoadState = loadState;
		}

		public VideoBarParameters getVideoLoadRequest()
		{
			return mVideoLoadRequest;
		}

		public int getStartingIndex()
		{
			return mStartingIndex;
		}

		public LoadState getLoadState()
		{
			return mLoadState;
		}
	}

	/**
	 * Event called when a server response comes back from the request
	 * so that we can add the videos into the queue.
	 */
	private class GetVideosEvent extends BaseAioEvent
	{
		private VideoBarParameters mVideoLoadRequest;
		private int mStartingIndex;
		private LoadState mLoadState;

		/**
		 * Constructor
		 * @param serverRequest
		 */
		public GetVideosEvent(LoadVideoServerRequest serverRequest)
		{
			// The request's values are captured now, so the callback stays tied to the request it
			// was made for.
			mVideoLoadRequest = serverRequest.getVideoLoadRequest();
			mStartingIndex = serverRequest.getStartingIndex();
			mLoadState = serverRequest.getLoadState();
		}

		/**
		 * Called when the server response comes back from the request
		 * @param params - Array of BaseAioVideo[] videos that we got from the server
		 */
		@Override
		public void onEvent(Object... params)
		{
			// Varargs arrive as a single array. This cast succeeds only if the caller passed an
			// array whose runtime type is BaseAioVideo[].
			BaseAioVideo[] baseAioVideos = (BaseAioVideo[]) params;

			LoadVideoServerResponse serverResponse = new LoadVideoServerResponse(mVideoLoadRequest, baseAioVideos, mStartingIndex, mLoadState);

			synchronized (VideoBarPlaybackQueue.this)
			{
				// The response is cached first and then drained in request order, so a response that
				// is out of order waits in the cache.
				mLoadVideoResponseCache.add(serverResponse);

				// Handle going through responses if possible
				handleServerResponses(false);
			}
		}
	}

	/**
	 * Keeps track of which queues the Load Page flow should load into.
	 * This is so that we can keep track of what the correct page is for
	 * the given queue.  Note: there is an additional LOAD_FOR_BOTH to
	 * handle the initial load where previous and next queues are both
	 * loaded into in order to keep track of the viewed history.
	 */
	private enum LoadState
	{
		LOAD_FOR_NEXT_QUEUE,
		LOAD_FOR_PREVIOUS_QUEUE,
		LOAD_FOR_BOTH
	}
}
