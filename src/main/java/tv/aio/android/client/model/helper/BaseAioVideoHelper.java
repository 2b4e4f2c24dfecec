package tv.aio.android.client.model.helper;

import android.util.Log;

import java.util.List;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.WebHelper;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.WatchList;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.factory.BaseAioModelFactory;
import tv.aio.android.client.model.factory.GeneralVideoFactory;
import tv.aio.android.client.model.factory.VideoClipFactory;
import tv.aio.android.client.model.factory.WatchListFactory;
import tv.aio.android.client.parameters.BaseAioParameters;
import tv.aio.android.client.parameters.VideoBarAioSearchParameters;
import tv.aio.android.client.parameters.VideoBarChannelParameters;
import tv.aio.android.client.parameters.VideoBarRelatedParameters;
import tv.aio.android.client.parameters.VideoBarShowHistoryParameters;
import tv.aio.android.client.parameters.VideoBarYoutubePlaylistParameters;
import tv.aio.android.client.parameters.VideoBarYoutubeSearchParameters;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * <p>
 * Serves as a helper class for video objects.
 */
public class BaseAioVideoHelper {

    private static final String LOG_TAG = "AIO_HELPER_BASE_AIO_VIDEO";
    /**
     * These channel string ids have their own endpoints instead of the entity fetch used for other
     * channels.
     */
    private static final String FACEBOOK_CHANNEL_ID = "FACEBOOK";
    private static final String MYAIO_CHANNEL_ID = "MYAIO";

    public BaseAioVideoHelper() {
    }

    /**
     * Web Request to grab a list of VideoClip
     *
     * @param baseAioParameters (parameters to build the url with)
     * @param webRequestCallback (Interface to request a callback)
     */
    public void getVideoClipList(BaseAioParameters baseAioParameters, BaseAioEvent webRequestCallback) {
        // prep task listener
        WebTaskListener listener = new WebTaskListener(webRequestCallback);

        // grab web task details
        WebTaskDetails webTaskDetails = getWebTaskDetails(baseAioParameters);

        // check for invalid parameters
        if (webTaskDetails == null) {
            // Only the show history branch of getWebTaskDetails yields null, when its id list is
            // empty. The callback then gets an empty array at once, on the calling thread, and no
            // request is made.
            Log.i(LOG_TAG, "null params, Returning Empty list");
            BaseAioVideo[] emptyBaseVideoArray = new BaseAioVideo[0];
            webRequestCallback.onEvent(emptyBaseVideoArray);
        } else {
            // execute web task
            webTaskDetails.setReturnIsList(true);
            // The listener is attached here because getWebTaskDetails builds the details without
            // one.
            webTaskDetails.addTaskListener(listener);
            AsyncTaskManager.getInstance().executeNewWebTask(
                    WebTaskItemTags.VIDEO_BAR,
                    webTaskDetails,
                    new GeneralVideoFactory());
        }
    }

    /**
     * Fetches one video by id from the entity endpoint. The reply is still marked as a list, as
     * for the other single video lookups below.
     */
    public void getVideoById(int id, BaseAioEvent callback) {
        // prep task listener
        WebTaskListener listener = new WebTaskListener(callback);

        //prep post parameters
        RequestParams postData = new RequestParams();
        postData.put("EntityType", "videos");
        postData.put("videoId", id);
        postData.put("allvids", "true");
        postData.put("token", WebSettings.getInstance().getServerToken());

        //	prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), postData, listener);
        details.setReturnIsList(true);

        //execute the request
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.EPG_ACTIVITY, details, new VideoClipFactory());
    }

    /**
     * Fetches one live video. The server needs the channel id along with the video id, which is
     * sent as vidId rather than videoId.
     */
    public void getLiveVideoById(int id, int channelId, BaseAioEvent callback) {
        // prep task listener
        WebTaskListener listener = new WebTaskListener(callback);

        //prep post parameters
        RequestParams postData = new RequestParams();
        postData.put("EntityType", "livevideos");
        postData.put("vidId", id);
        postData.put("channelId", channelId);
        postData.put("token", WebSettings.getInstance().getServerToken());

        //  prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), postData, listener);
        details.setReturnIsList(true);

        //execute the request
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.EPG_ACTIVITY, details, new VideoClipFactory());
    }

    /**
     * Looks up a YouTube video through the search endpoint by its YouTube id instead of a search
     * string.
     */
    public void getYoutubeById(String youtubeId, BaseAioEvent callback) {
        // prep task listener
        WebTaskListener listener = new WebTaskListener(callback);

        //prep post parameters
        RequestParams postData = new RequestParams();
        postData.put("source", "youtube");
        postData.put("youtubeId", youtubeId);
        postData.put("token", WebSettings.getInstance().getServerToken());

        //	prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionSearchVideos(), postData, listener);
        details.setReturnIsList(true);

        //execute the request
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.EPG_ACTIVITY, details, new VideoClipFactory());
    }

    public void getYoutubeShowHistoryItem() {

    }

    /**
     * Formats the thumbnail URL through WebHelper. A null thumbnail URL is returned as null
     * without formatting.
     */
    public String buildBaseAioVideoThumbUrl(BaseAioVideo baseAioVideo) {
        String thumbUrl = baseAioVideo.getThumbUrl();
        if (thumbUrl != null) {
            WebHelper webHelper = new WebHelper();
            thumbUrl = webHelper.formatUrl(thumbUrl);
        }
        return thumbUrl;
    }

    /**
     * Based on the type of parameter passed we construct the type
     * of video fetch that is desired, for example:
     * via AIO - Aio uploaded videos.
     * via Youtube - videos stream by Youtube search api
     * via My AIO - Videos that are saved or associated with your account
     * <p/>
     * The parameters will streamline the api call to bring back the required items
     *
     * @param baseAioParameters - The parent of the types we wish to convert
     * @return the web task details, or null if there are no videos to fetch
     */
    private WebTaskDetails getWebTaskDetails(BaseAioParameters baseAioParameters) {
        // prep web task details
        WebTaskDetails webTaskDetails = new WebTaskDetails();

        // prep post parameters
        RequestParams postData = new RequestParams();

        if (baseAioParameters instanceof VideoBarChannelParameters) {

            // grab the channel parameters
            VideoBarChannelParameters videoBarChannelParameters = (VideoBarChannelParameters) baseAioParameters;

            // The channel string id is compared before the live flag, so MYAIO and FACEBOOK always
            // take their own endpoints even if the channel is flagged live. The string id must not
            // be null, since equals is called on it.
            if (videoBarChannelParameters.getChannelStringId().equals(MYAIO_CHANNEL_ID)) {

                //grab userId
                int userID = UserSession.getInstance().getUserDetails().getUserId();

                // prep post vars
                postData.put("action", "getVideos");
                // The watch list is fetched for the user in the current session, so this branch
                // reads the session's user details rather than the parameters.
                postData.put("user", userID);
                postData.put("videoIds", "");
                postData.put("page", videoBarChannelParameters.getCurrentPage());
                // The watch list and shared video endpoints take the page size as pageSize. The
                // entity and AIO search requests below take it as numVids.
                postData.put("pageSize", videoBarChannelParameters.getPageSize());

                // add the url to the webTaskDetails
                webTaskDetails.setURL(AioConfig.getActionWatchListUrl());

            } else if (videoBarChannelParameters.getChannelStringId().equals(FACEBOOK_CHANNEL_ID)) {

                // prep post vars
                postData.put("action", "getSharedVideos");
                postData.put("page", videoBarChannelParameters.getCurrentPage());
                postData.put("pageSize", videoBarChannelParameters.getPageSize());

                // add the url to the webTaskDetails
                webTaskDetails.setURL(AioConfig.getActionFacebookUrl());

            } else if (videoBarChannelParameters.getIsLiveChannel()) {

                // prep post vars
                postData.put("EntityType", "livevideos");
                // Live channels pass their id as channelId, regular channels below as channel.
                postData.put("channelId", videoBarChannelParameters.getChannelId());
                postData.put("page", videoBarChannelParameters.getCurrentPage());
                postData.put("numVids", videoBarChannelParameters.getPageSize());
                postData.put("returnNoVideosItem", "true");

                // add the url to the webTaskDetails
                webTaskDetails.setURL(AioConfig.getActionGetEntitiesUrl());

            } else {

                // prep post vars
                postData.put("EntityType", "videos");
                postData.put("channel", videoBarChannelParameters.getChannelId());
                postData.put("page", videoBarChannelParameters.getCurrentPage());
                postData.put("numVids", videoBarChannelParameters.getPageSize());
                postData.put("getVideoUserFeedback", "true");

                // add the url to the webTaskDetails
                webTaskDetails.setURL(AioConfig.getActionGetEntitiesUrl());

            }

        } else if (baseAioParameters instanceof VideoBarYoutubePlaylistParameters) {

            // grab the youtube parameters
            VideoBarYoutubePlaylistParameters videoBarYoutubePlaylistParameters = (VideoBarYoutubePlaylistParameters) baseAioParameters;

            // prep post vars
            postData.put("source", "youtube_playlist");
            postData.put("searchString", videoBarYoutubePlaylistParameters.getPlaylistId());
            postData.put("page", videoBarYoutubePlaylistParameters.getCurrentPage());
            postData.put("pageSize", videoBarYoutubePlaylistParameters.getPageSize());

            // add the url to the webTaskDetails
            webTaskDetails.setURL(AioConfig.getActionSearchVideos());

        } else if (baseAioParameters instanceof VideoBarYoutubeSearchParameters) {

            // grab the youtube parameters
            VideoBarYoutubeSearchParameters videoBarYoutubeSearchParameters = (VideoBarYoutubeSearchParameters) baseAioParameters;

            // prep post vars
            postData.put("source", "youtube");
            postData.put("searchString", videoBarYoutubeSearchParameters.getSearchString());
            postData.put("page", videoBarYoutubeSearchParameters.getCurrentPage());
            postData.put("pageSize", videoBarYoutubeSearchParameters.getPageSize());

            // add the url to the webTaskDetails
            webTaskDetails.setURL(AioConfig.getActionSearchVideos());

        } else if (baseAioParameters instanceof VideoBarAioSearchParameters) {

            // grab the aio parameters
            VideoBarAioSearchParameters videoBarAioSearchParameters = (VideoBarAioSearchParameters) baseAioParameters;

            // special search for schedule if filtering for schedule options
            if (videoBarAioSearchParameters.getChannelBarParameters() != null
                    && videoBarAioSearchParameters.getChannelBarParameters().getChannelFilterType() != null
                    && videoBarAioSearchParameters.getChannelBarParameters().isLiveOnly()) {
                // Schedule search is used only when channel bar parameters exist, carry a filter
                // type and are live only. The null checks run in that order, so no getter is
                // called on null. In this case no user feedback is requested.
                postData.put("source", "schedule");
            } else {
                // prep post vars
                postData.put("source", "aio");
                postData.put("getVideoUserFeedback", "true");
            }

            postData.put("onNow", "false");
            postData.put("page", videoBarAioSearchParameters.getCurrentPage());
            postData.put("numVids", videoBarAioSearchParameters.getPageSize());
            // The search text goes in allFields here, while the YouTube searches send it as
            // searchString.
            postData.put("allFields", videoBarAioSearchParameters.getSearchString());

            // add the url to the webTaskDetails
            webTaskDetails.setURL(AioConfig.getActionSearchVideos());

        } else if (baseAioParameters instanceof VideoBarRelatedParameters) {

            // grab video bar related parameters
            VideoBarRelatedParameters videoBarRelatedParameters = (VideoBarRelatedParameters) baseAioParameters;

            // prep post vars
            postData.put("source", "aio");
            // Related videos are searched by the title of the given video, so getVideo must not
            // return null.
            postData.put("title", videoBarRelatedParameters.getVideo().getTitle());
            postData.put("showAdult", "true");
            postData.put("getVideoUserFeedback", "true");
            // The token is put again after the branches, for every parameter type, with the same
            // value.
            postData.put("token", WebSettings.getInstance().getServerToken());
            postData.put("page", videoBarRelatedParameters.getCurrentPage());
            postData.put("numVids", videoBarRelatedParameters.getPageSize());

            // add the url to the webTaskDetails
            webTaskDetails.setURL(AioConfig.getActionSearchVideos());

        } else if (baseAioParameters instanceof VideoBarShowHistoryParameters) {

            // grab show history parameters
            VideoBarShowHistoryParameters videoBarShowHistoryParameters =
                    (VideoBarShowHistoryParameters) baseAioParameters;

            // prep show history id string builder
            StringBuilder showHistoryIdString = new StringBuilder();

            // grab the show history id list
            List<String> showHistoryList = videoBarShowHistoryParameters.getShowHistoryList();

            // return empty list if no video ids
            if (showHistoryList.size() == 0) {
                // An empty history returns null, so getVideoClipList answers with an empty array
                // instead of querying. A null list would throw on size.
                return null;
            }

            // loop through list to create comma delimited string of id's
            for (int i = 0; i < showHistoryList.size(); i++) {
                // Ids are joined with commas and no trailing separator, e.g. "12", "34", "56"
                // become "12,34,56".
                if (i > 0) {
                    showHistoryIdString.append(",");
                }
                String nextShowHistID = showHistoryList.get(i);
                showHistoryIdString.append(nextShowHistID);
            }

            // prep post vars
            postData.put("source", "aio");
            postData.put("getVideoUserFeedback", "true");
            postData.put("noads", "true");
            postData.put("videoIds", showHistoryIdString);
            postData.put("page", videoBarShowHistoryParameters.getCurrentPage());
            postData.put("numVids", videoBarShowHistoryParameters.getPageSize());

            // add the url to the webTaskDetails
            webTaskDetails.setURL(AioConfig.getActionSearchVideos());
        }

        // prepare token
        String token = WebSettings.getInstance().getServerToken();
        // Every request built here carries the current server token. It is added after the
        // branches, so no branch can leave it out.
        postData.put("token", token);
        webTaskDetails.setPostVars(postData);

        return webTaskDetails;
    }

    /**
     * Sends like or dislike feedback for a video. Only VideoClip instances are handled. Any other
     * Video is ignored with no request and no callback.
     */
    public void toggleVideoLike(Video video, boolean liked, WebTaskListener webRequestCallback) {
        if (video instanceof VideoClip) {
            //grabbing video clip
            VideoClip videoClip = (VideoClip) video;

            //init variables necessary for tracking
            String sourcetype;
            String id;
            String feedback;

            //Build the feedback variable
            if (liked) {
                // The server takes feedback as "1" for liked and "0" for not liked.
                feedback = "1";
            } else {
                feedback = "0";
            }

            // External clips are tracked as YouTube and identified by their URL, while own clips
            // use their numeric id. This check and the one below test the same flag, so source and
            // id always match.
            if (videoClip.getIsExternalContent()) {
                sourcetype = "youtube";
            } else {
                sourcetype = "aio";
            }

            if (videoClip.getIsExternalContent()) {
                id = videoClip.getUrl();
            } else {
                id = Integer.toString(videoClip.getId());
            }

            // prep post vars
            RequestParams requestParams = new RequestParams();
            requestParams.put("action", "trackVideoUserFeedback");
            requestParams.put("videoID", id);
            requestParams.put("source", sourcetype);
            requestParams.put("feedback", feedback);
            requestParams.put("token", WebSettings.getInstance().getServerToken());

            // prep web task details
            WebTaskDetails details = new WebTaskDetails(AioConfig.getActionTrackerUrl(), requestParams, webRequestCallback);

            // execute web task
            AsyncTaskManager.getInstance().executeNewWebTask(
                    WebTaskItemTags.VIDEO_BAR,
                    details,
                    new AioJSONObjectFactory());
        }
    }

    /**
     * Adds a watch list to the session user's mix, or removes it. Adding parses the reply as a
     * watch list. Removing parses it only as a generic JSON object.
     */
    public void toggleMyMix(WatchList watchList, boolean add, WebTaskListener webRequestCallback) {
        // prep post parameters
        RequestParams requestParams = new RequestParams();
        BaseAioModelFactory modelFactory = null;
        if (add) {
            //add action to post
            requestParams.put("action", "add");
            requestParams.put("user", UserSession.getInstance().getUserDetails().getUserId());
            requestParams.put("genre", watchList.getType());
            requestParams.put("title", watchList.getTitle());
            requestParams.put("token", WebSettings.getInstance().getServerToken());

            //grab watchlist factory for mymix
            modelFactory = new WatchListFactory();

        } else {
            //grab watchlist Id and check if null
            Integer watchListId = UserSession.getInstance().getUserDetails().watchListIdFromWatchList(watchList);
            // Removal needs the id the session holds for this watch list. If there is none, no
            // parameters are added, the size check below skips the request, and the listener is
            // never called.
            if (watchListId != null) {
                String watchListIdString = Integer.toString(watchListId);

                if (watchListIdString != null) {

                    // execute the request with the id
                    requestParams.put("action", "remove");
                    requestParams.put("user", UserSession.getInstance().getUserDetails().getUserId());
                    requestParams.put("id", watchListIdString);
                    requestParams.put("token", WebSettings.getInstance().getServerToken());

                    //grab json object factory for the removal response
                    modelFactory = new AioJSONObjectFactory();
                }
            }
        }

        // check if parameters size is 0, means we didnt add anything
        if (requestParams.size() != 0) {

            // prep web task details
            WebTaskDetails details = new WebTaskDetails(AioConfig.getActionWatchListUrl(),
                    requestParams,
                    webRequestCallback);

            // execute new web task
            AsyncTaskManager.getInstance().executeNewWebTask(
                    WebTaskItemTags.VIDEO_BAR,
                    details,
                    modelFactory);
        }
    }

    /**
     * Reloads a clip together with the user's feedback on it.
     */
    public void getVideoClipWithFeedback(VideoClip videoClip, WebTaskListener webTaskListener) {
        // prep post parameters
        String externalType = "";
        String id = Integer.toString(videoClip.getId());

        // Only external YouTube clips are looked up by URL with externalSource "youtube". Every
        // other clip uses its numeric id and an empty externalSource. External clips must have a
        // non-null video type, since equals is called on it.
        if (videoClip.getIsExternalContent() && videoClip.getVideoType().equals("youtube")) {
            externalType = "youtube";
            id = videoClip.getUrl();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("EntityType", "videos");
        requestParams.put("videoId", id);
        requestParams.put("filter", "false");
        requestParams.put("getVideoUserFeedback", "true");
        requestParams.put("token", WebSettings.getInstance().getServerToken());
        requestParams.put("externalSource", externalType);

        // prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
                requestParams,
                webTaskListener);
        details.setReturnIsList(true);

        // execute new web task
        AsyncTaskManager.getInstance().executeNewWebTask(
                WebTaskItemTags.VIDEO_BAR,
                details,
                new VideoClipFactory());
    }

    /**
     * Always asks for the first page of related videos. Unlike the searches, the reply is not
     * flagged as a list.
     */
    public void getRelatedVideos(VideoClip videoClip, WebTaskListener webTaskListener) {
        // prep post parameters
        RequestParams requestParams = new RequestParams();
        requestParams.put("action", "GetRelatedVideos");
        requestParams.put("videoID", videoClip.getId());
        requestParams.put("showAdult", "true");
        requestParams.put("getVideoUserFeedback", "true");
        requestParams.put("token", WebSettings.getInstance().getServerToken());
        requestParams.put("page", "1");

        // prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionRecommendationUrl(),
                requestParams,
                webTaskListener);

        // execute new web task
        AsyncTaskManager.getInstance().executeNewWebTask(
                WebTaskItemTags.VIDEO_BAR,
                details,
                new VideoClipFactory());
    }

    public void searchAioLive(String searchString, WebTaskListener webTaskListener) {
        // prep post parameters
        RequestParams requestParams = new RequestParams();
        requestParams.put("source", "aioLive");
        // Live search sends the text under the key term.
        requestParams.put("term", searchString);
        requestParams.put("token", WebSettings.getInstance().getServerToken());

        // prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionSearchVideos(),
                requestParams,
                webTaskListener);
        details.setReturnIsList(true);

        // execute new web task
        AsyncTaskManager.getInstance().executeNewWebTask(
                WebTaskItemTags.VIDEO_BAR,
                details,
                new GeneralVideoFactory()
        );
    }

    /**
     * The same text is sent as title, episode name and description.
     */
    public void searchAio(String searchString, WebTaskListener webTaskListener) {
        // prep post parameters
        RequestParams requestParams = new RequestParams();
        requestParams.put("source", "aio");
        requestParams.put("getVideoUserFeedback", "true");
        requestParams.put("title", searchString);
        requestParams.put("episodeName", searchString);
        requestParams.put("description", searchString);
        requestParams.put("token", WebSettings.getInstance().getServerToken());

        // prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionSearchVideos(),
                requestParams,
                webTaskListener);
        details.setReturnIsList(true);

        // execute new web task
        AsyncTaskManager.getInstance().executeNewWebTask(
                WebTaskItemTags.VIDEO_BAR,
                details,
                new GeneralVideoFactory()
        );

    }

    public void searchYoutube(String searchString, WebTaskListener webTaskListener) {
        // prep post parameters
        RequestParams requestParams = new RequestParams();
        requestParams.put("source", "youtube");
        requestParams.put("getVideoUserFeedback", "true");
        requestParams.put("searchString", searchString);
        requestParams.put("token", WebSettings.getInstance().getServerToken());

        // prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionSearchVideos(),
                requestParams,
                webTaskListener);
        details.setReturnIsList(true);

        // execute new web task
        AsyncTaskManager.getInstance().executeNewWebTask(
                WebTaskItemTags.VIDEO_BAR,
                details,
                new GeneralVideoFactory()
        );

    }
}
