/*
 * Maps channel JSON into Channel or LiveChannel models. fromJSONObject picks the subtype from the
 * isLive flag and fills the channel number. For a live channel with a positive IRChannelNumber, it
 * also takes the playback source from the liveURLs entry keyed "2". It then copies the remaining
 * optional fields that are present and non-null. listFromJSONObject applies this to every
 * JSONObject in the "channels" array.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import java.util.LinkedList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.LiveChannel;
import tv.aio.android.client.model.helper.JsonHelper;

public class ChannelFactory extends BaseAioModelFactory {

    @Override
    public Channel fromJSONObject(JSONObject jObj) {
        Channel channel;
        // A live channel without a positive IRChannelNumber still becomes a LiveChannel, but it
        // only gets the plain channelNumber from the else-if branch below.
        if (JsonHelper.getBoolean(jObj, "isLive")) {
            channel = new LiveChannel();
            // The IR number also serves as the display channel number. For example, an
            // IRChannelNumber of 0 or -1 falls through to the channelNumber branch, and a
            // non-integer string throws NumberFormatException from Integer.valueOf.
            if (ValidationHelper.JSONPropertySetNotNull(jObj, "IRChannelNumber")
                    && Integer.valueOf(jObj.get("IRChannelNumber").toString()) > 0) {
                Integer IRChannelNumber = Integer.valueOf(jObj.get("IRChannelNumber").toString());
                channel.setChannelNumber(IRChannelNumber);
                ((LiveChannel) channel).setIRChannelNumber(IRChannelNumber);

                if (ValidationHelper.JSONPropertySetNotNull(jObj, "liveURLs")) {
                    JSONObject liveUrls = (JSONObject) jObj.get("liveURLs");
                    // liveURLs is read as an object keyed by platform, and only the "2" entry is
                    // used. If that entry is absent, androidLiveUrls is null and the following get
                    // throws NullPointerException.
                    JSONObject androidLiveUrls = (JSONObject) liveUrls.get("2"); //2 = android

                    Log.e("ChannelFactory", String.valueOf(androidLiveUrls.get("player")));
                    if (ValidationHelper.JSONPropertySetNotNull(androidLiveUrls, "player")) {
                        // A player value of "HDMI" in any letter case marks the channel as HDMI
                        // with no video. Any other value becomes a BaseAioVideo whose type is that
                        // player string and whose url is the entry's url.
                        if (androidLiveUrls.get("player").toString().equalsIgnoreCase("HDMI")) {
                            ((LiveChannel) channel).setIsHDMI(true);
                        } else {
                            BaseAioVideo aioVideo = new BaseAioVideo();
                            aioVideo.setVideoType(androidLiveUrls.get("player").toString());
                            // url is read without the presence check used elsewhere, so the entry
                            // must hold a non-null url whenever player is not HDMI.
                            aioVideo.setUrl(androidLiveUrls.get("url").toString());
                            ((LiveChannel) channel).setLiveVideo(aioVideo);
                        }
                    }
                }
            } else if (ValidationHelper.JSONPropertySetNotNull(jObj, "channelNumber")) {
                Integer channelNumber = Integer.valueOf(jObj.get("channelNumber").toString());
                channel.setChannelNumber(channelNumber);
            }
        } else {
            channel = new Channel();
            if (ValidationHelper.JSONPropertySetNotNull(jObj, "channelNumber")) {
                Integer channelNumber = Integer.valueOf(jObj.get("channelNumber").toString());
                channel.setChannelNumber(channelNumber);
            }
        }

        // This factory does not call setJSONObjectMappings, so id is parsed here and message and
        // success are never mapped. An unparsable id throws here instead of becoming -1.
        if (ValidationHelper.JSONPropertySetNotNull(jObj, "id")) {
            int id = Integer.valueOf(jObj.get("id").toString());
            channel.setId(id);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "channelID")) {
            String channelId = jObj.get("channelID").toString();
            channel.setChannelId(channelId);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "displayName")) {
            String displayName = jObj.get("displayName").toString();
            channel.setDisplayName(displayName);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "image")) {
            String image = jObj.get("image").toString();
            channel.setImageUrl(image);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "imageNeg")) {
            String imageNeg = jObj.get("imageNeg").toString();
            channel.setImageNeg(imageNeg);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "editable")) {
            Boolean editable = JsonHelper.getBoolean(jObj, "editable");
            channel.setEditable(editable);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "isActive")) {
            Boolean isActive = JsonHelper.getBoolean(jObj, "isActive");
            channel.setIsActive(isActive);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "provider")) {
            String provider = jObj.get("provider").toString();
            channel.setProvider(provider);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "externalId")) {
            String externalId = jObj.get("externalId").toString();
            channel.setExternalId(externalId);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "isAdult")) {
            Boolean isAdult = JsonHelper.getBoolean(jObj, "isAdult");
            channel.setIsAdult(isAdult);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "isSortable")) {
            Boolean isSortable = JsonHelper.getBoolean(jObj, "isSortable");
            channel.setIsSortable(isSortable);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "userFavorite")) {
            Boolean userFavorite = JsonHelper.getBoolean(jObj, "userFavorite");
            channel.setUserFavorite(userFavorite);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "userDisabled")) {
            Boolean userDisabled = JsonHelper.getBoolean(jObj, "userDisabled");
            channel.setUserDisabled(userDisabled);
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "isSubscriberOnly")) {
            Integer isSubscriberOnly = Integer.valueOf(jObj.get("isSubscriberOnly").toString());

            // The integer flag is inverted into showToGuest: 1 hides the channel from guests, and
            // any other number, such as 0 or 2, shows it.
            if (isSubscriberOnly == 1) {
                channel.setShowToGuest(false);
            } else {
                channel.setShowToGuest(true);
            }
        }

        if (ValidationHelper.JSONPropertySetNotNull(jObj, "locked")) {
            Boolean locked = JsonHelper.getBoolean(jObj, "locked");
            channel.setLocked(locked);
        }

        return channel;
    }

    @Override
    public Channel[] listFromJSONObject(JSONObject jObj) {
        // fields
        LinkedList<Channel> channels = new LinkedList<>();

        // array
        JSONArray channelOptions = (JSONArray) jObj.get("channels");


        // Non-object elements are skipped. A missing "channels" key leaves channelOptions null,
        // and the loop then throws NullPointerException.
        for (Object obj : channelOptions){
            if(obj instanceof JSONObject){
                Channel channel = this.fromJSONObject((JSONObject) obj);
                channels.add(channel);
            }
        }

        Channel[] channelArray = new Channel[channels.size()];
        channels.toArray(channelArray);
        return channelArray;
    }
}
