/*
 * Turns a mixed "videoList" array into typed video models by inspecting each object's keys and
 * handing it to the matching factory. The checks run in a fixed order: videoUserFeedback first
 * (VideoPlaylist when vidType is "youtube_pl", otherwise VideoClip), then clientID (VideoAd), then
 * channelID (VideoScheduleItem). Objects matching none of these, and non-object elements, are
 * dropped.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.VideoAd;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.VideoPlaylist;
import tv.aio.android.client.model.VideoScheduleItem;

/**
 * used when we have any kind of video as a list it will determine and initialize the correct video objects
 *
 */
public class GeneralVideoFactory extends BaseAioVideoFactory {
    private static final String LOG_TAG = "AIO_GENERAL_VIDEO_FACTORY";

    @Override
    public BaseAioVideo[] listFromJSONObject(JSONObject jObj) {
        // fields
        LinkedList<BaseAioVideo> baseAioVideoList = new LinkedList<BaseAioVideo>();

        // data
        JSONArray videos = (JSONArray)jObj.get("videoList");

        // A missing "videoList" key makes videos null, and the loop then throws
        // NullPointerException. A new delegate factory is created for each element.
        for(Object o : videos){
            if(o instanceof JSONObject){
                JSONObject jsonO = (JSONObject)o;

                // decide which video to initialize
                if (jsonO.containsKey("videoUserFeedback")) {
                	// Calling equals on the literal is null-safe, so a missing vidType selects
                	// VideoClip.
                	if ("youtube_pl".equals(jsonO.get("vidType"))){
                		Log.i(LOG_TAG, "VideoPlaylist");
    					VideoPlaylistFactory videoplfactory = new VideoPlaylistFactory();
                		VideoPlaylist videoplaylist = videoplfactory.fromJSONObject(jsonO);
    					baseAioVideoList.add(videoplaylist);
                		
                	} else{
                		Log.i(LOG_TAG, "VideoClip");
                		VideoClipFactory videoClipFactory = new VideoClipFactory();
                		VideoClip videoClip = videoClipFactory.fromJSONObject(jsonO);
                		baseAioVideoList.add(videoClip);
                	}
                } else if(jsonO.containsKey("clientID")){
                    Log.i(LOG_TAG, "Ad");
                    VideoAdFactory videoAdFactory = new VideoAdFactory();
                    VideoAd videoAd = videoAdFactory.fromJSONObject(jsonO);
                    baseAioVideoList.add(videoAd);
                } else if(jsonO.containsKey("channelID")){
                    Log.i(LOG_TAG, "ScheduleItem");
                    VideoScheduleItemFactory videoScheduleItemFactory = new VideoScheduleItemFactory();
                    VideoScheduleItem videoScheduleItem = videoScheduleItemFactory.fromJSONObject(jsonO);
                    baseAioVideoList.add(videoScheduleItem);
                }
            }
        }

        BaseAioVideo[] baseAioVideoArray = new BaseAioVideo[baseAioVideoList.size()];
        baseAioVideoList.toArray(baseAioVideoArray);
        return baseAioVideoArray;
    }
}
