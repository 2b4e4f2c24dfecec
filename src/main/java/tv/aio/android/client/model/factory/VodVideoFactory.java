/*
 * Builds VodVideo objects for on-demand titles from JSON. listFromJSONObject reads the "videoList"
 * object, whose keys are numeric strings, and sorts those keys as integers so the array follows
 * numeric order. Each object value then becomes a VodVideo through fromJSONObject.
 * setJSONObjectMappings lets VideoFactory fill the shared video fields first, then copies each
 * optional VOD field that is present and not null. Some numeric fields fall back to 0 or a logged
 * message on bad text, while others let the parse exception escape.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.VodCategory;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.helper.JsonHelper;

public class VodVideoFactory extends VideoFactory {
    /**
     * This key name may sit among the numeric keys of "videoList"; the comparator below matches it
     * while ignoring case.
     */
    private static final String PHP_LENGTH_PARAM = "length";
    private static final String LOG_TAG = VodVideoFactory.class.getSimpleName();

    @Override
    public VodVideo fromJSONObject(JSONObject object) {
        VodVideo vid = new VodVideo();
        return setJSONObjectMappings(vid, object);
    }

    @Override
    public VodVideo[] listFromJSONObject(JSONObject object) {
        LinkedList<VodVideo> videoArr = new LinkedList<VodVideo>();

        JSONObject obj = (JSONObject) object.get("videoList");
        List<String> keys = new ArrayList<String>(obj.keySet());

        try {
            // Keys are compared as integers, not strings. So "2", "10" and "length" sort to
            // "length", "2", "10", instead of "10" landing before "2".
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // Ignore the length property value in case it's included
                    boolean lhsLength = lhs.equalsIgnoreCase(PHP_LENGTH_PARAM);
                    boolean rhsLength = rhs.equalsIgnoreCase(PHP_LENGTH_PARAM);
                    if (lhsLength || rhsLength) {
                        // The length key sorts first: two length keys compare equal, and otherwise
                        // the length side is the smaller one.
                        return lhsLength == rhsLength ? 0 : (lhsLength ? -1 : 1);
                    }

                    // A non-integer key throws here and ends the sort. A lone key is never
                    // compared, so it reaches the loop without this check.
                    Integer lhsInteger = Integer.parseInt(lhs);
                    Integer rhsInteger = Integer.parseInt(rhs);

                    return lhsInteger.compareTo(rhsInteger);
                }
            });
        } catch (NumberFormatException e) {
            // In the case we find a key that's not a valid integer, skip out as VodVideo object
            // keys are expected to be numeric. Be sure to report the issue.
            Log.e(LOG_TAG, "Invalid VodVideo list JSON, non-integer key encountered");
            // Meeting any non-integer key during the sort discards the whole list rather than
            // returning part of it.
            return new VodVideo[0];
        }

        for (String key : keys) {
            Object o = obj.get(key);
            // The length entry, and any other value that is not an object, is skipped.
            if (o instanceof JSONObject) {
                VodVideo v = fromJSONObject((JSONObject) o);
                videoArr.add(v);
            }
        }

        VodVideo[] videos = videoArr.toArray(new VodVideo[videoArr.size()]);
        return videos;
    }

    protected VodVideo setJSONObjectMappings(VodVideo vodVideo, JSONObject object) {
        // Superclass mappings run first. Any value they set through setDescription or setThumbUrl
        // is therefore replaced below when shortSummary or posterURL is present.
        super.setJSONObjectMappings(vodVideo, object);

        if (ValidationHelper.JSONPropertySetNotNull(object, "assetid")) {
            try {
                vodVideo.setAssetId(Integer.parseInt(object.get("assetid").toString()));
            } catch (NumberFormatException e) {
                // A non-numeric asset id is stored as 0.
                vodVideo.setAssetId(0);
            }
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "dateCreated")) {
            vodVideo.setDateCreated(object.get("dateCreated").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "previewURL")) {
            vodVideo.setPreviewUrl(object.get("previewURL").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "year")) {
            vodVideo.setYear(object.get("year").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "price")) {
            // BigDecimal parses the text exactly. A non-numeric price throws
            // NumberFormatException, and so do the two royalty fields below.
            vodVideo.setPrice(new BigDecimal(object.get("price").toString()));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "currency")) {
            vodVideo.setCurrency(object.get("currency").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "studio")) {
            vodVideo.setStudio(object.get("studio").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "actors")) {
            vodVideo.setActors(object.get("actors").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "director")) {
            vodVideo.setDirector(object.get("director").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "category")) {
            vodVideo.setCategory(VodCategory.fromServerValue(object.get("category").toString()));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "closedCaptioning")) {
            vodVideo.setClosedCaptioning(object.get("closedCaptioning").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "contractName")) {
            vodVideo.setContractName(object.get("contractName").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "displayAsLastChance")) {
            vodVideo.setDisplayAsLastChange(JsonHelper.getBoolean(object,"displayAsLastChance"));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "displayAsNew")) {
            vodVideo.setDisplayAsNew(JsonHelper.getBoolean(object,"displayAsNew"));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "distributorRoyaltyMinimum")) {
            vodVideo.setDistributorRoyaltyMinimum(new BigDecimal(object.get("distributorRoyaltyMinimum").toString()));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "distributorRoyaltyPercent")) {
            vodVideo.setDistributorRoyaltyPercent(new BigDecimal(object.get("distributorRoyaltyPercent").toString()));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "licensingWindowStart")) {
            vodVideo.setLicensingWindowStart(object.get("licensingWindowStart").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "licensingWindowEnd")) {
            vodVideo.setLicensingWindowEnd(object.get("licensingWindowEnd").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "feedSourceID")) {
            // feedSourceID and videoType have no catch, so non-numeric text propagates as
            // NumberFormatException.
            vodVideo.setFeedSourceID(Integer.parseInt(object.get("feedSourceID").toString()));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "type")) {
            // The "type" key goes to setVideoType as text, while "videoType" goes to
            // setVodVideoType as an integer.
            vodVideo.setVideoType(object.get("type").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "videoType")) {
            vodVideo.setVodVideoType(Integer.parseInt(object.get("videoType").toString()));
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "shortSummary")) {
            vodVideo.setDescription(object.get("shortSummary").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "posterURL")) {
            vodVideo.setThumbUrl(object.get("posterURL").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "vodPackageID")) {
            String packageIdString = object.get("vodPackageID").toString();
            try {
                // Unlike assetid, a bad package id is logged and the field is left unset.
                vodVideo.setVodPackageId(Integer.parseInt(object.get("vodPackageID").toString()));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Invalid package ID encountered while parsing VOD video: " + packageIdString);
            }
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "episode")) {
            vodVideo.setEpisode(object.get("episode").toString());
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "rentalDuration")) {
            String durationString = object.get("rentalDuration").toString();
            try {
                // The duration is parsed as a long; bad text is logged and leaves the duration
                // unset.
                vodVideo.setRentalDurationSeconds(Long.parseLong(durationString));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Invalid rental duration encountered while parsing VOD video: " + durationString);
            }
        }
        if (ValidationHelper.JSONPropertySetNotNull(object, "isRented")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; every other
            // value, including "1", gives false.
            vodVideo.setRented(Boolean.parseBoolean(object.get("isRented").toString()));
        }

        return vodVideo;
    }
}
