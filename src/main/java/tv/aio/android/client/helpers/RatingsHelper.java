package tv.aio.android.client.helpers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.Rating;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.RatingFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * Storage and resource class for accessing Rating Scheme rating information from the server
 */
public class RatingsHelper {
    private static final String LOG_TAG = RatingsHelper.class.getSimpleName();
    /**
     * Null until a fetch completes, and an empty list after a fetch that returned nothing. Lookups
     * below treat these two states differently.
     */
    private static ArrayList<Rating> mRatingList;

    /**
     * Method for handling calls to the server to retrieve ratings information.
     */
    public static void fetchAllRatings() {
        // Class that handles the response from the server
        WebTaskListener webTaskListener = new WebTaskListener(new BaseAioEvent() {
            // The varargs array itself is tested, so results arrive as the whole Rating[]
            // argument.
            @Override
            public void onEvent(Object... e) {
                // If nothing was returned list is empty.
                if (e == null || e.length == 0 || e[0] == null) {
                    // An empty list marks a finished fetch with no ratings, as distinct from null.
                    setRatingList(new ArrayList<Rating>());
                } else if (e instanceof Rating[]) {
                    // Copied into a new ArrayList, which is resizable and independent of the
                    // incoming array.
                    setRatingList((Rating[])e);
                }
            }
        });

        // Set up parameters being passed to web request
        RequestParams params = new RequestParams();
        params.put("EntityType", "ratings");

        WebSettings webSettings = WebSettings.getInstance();
        params.put("token", webSettings.getServerToken());

        // Create new WebTaskDetails instance
        WebTaskDetails wtd = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
                params, webTaskListener);
        // The response is handled as a list and turned into Rating objects by the RatingFactory
        // passed below.
        wtd.setReturnIsList(true);

        Log.i(LOG_TAG, "Fetching Ratings from server...");
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.RATINGS, wtd, new RatingFactory());
    }

    /**
     * Sets the ratings list from the ArrayList passed in
     * @param passedRatings - ArrayList of Ratings
     */
    private static void setRatingList(ArrayList<Rating> passedRatings){
        mRatingList = passedRatings;
    }

    /**
     * Sets the ratings list from the Array passed in
     * @param rs - Array of ratings
     */
    private static void setRatingList(Rating[] rs){
        mRatingList = new ArrayList<Rating>(Arrays.asList(rs));
    }

    /**
     * Returns the ArrayList of ratings
     * @return ArrayList of ratings
     */
    private static ArrayList<Rating> getAllRatingsList(){
        return mRatingList;
    }

    /**
     * Returns a rating based on the ratingId that is passed in
     * @param ratingId - ratingId
     * @return - the rating object or null
     */
    public static Rating getRatingFromId(Integer ratingId){
        if (ratingId == null) {
            return null;
        }

        // Before any fetch, a placeholder Rating with just this id is returned. After a fetch, an
        // unknown id gives null.
        if (getAllRatingsList() != null) {
            for (Rating rating : getAllRatingsList()) {
                // equals compares Integer values; == would compare boxed references.
                if (rating.getRatingId().equals(ratingId)) {
                    return rating;
                }
            }
        } else {
            Log.i(LOG_TAG, "No ratings found; returning uninitialized rating with id: " + ratingId.toString());
            return new Rating(ratingId);
        }
        return null;
    }

    /**
     * Method to return the ratings that are default
     * @return Array list of ratings which are default
     */
    public static ArrayList<Rating> getAllDefaultRatings() {
        // Only ratings whose scheme is flagged default are kept. The result is a new list, and it
        // is empty before a fetch.
        if (getAllRatingsList() == null) {
            return new ArrayList<Rating>();
        } else {
            ArrayList<Rating> defaultRatings = new ArrayList<Rating>();
            for(Rating rating : getAllRatingsList()) {
                if(rating.getScheme().getIsDefault()) {
                    defaultRatings.add(rating);
                }
            }
            return defaultRatings;
        }
    }

    /**
     * Returns a rating object based on the text passed in
     * @param ratingTxt - text of rating
     * @return - rating or null if rating not found
     */
    public static Rating getRatingFromText(String ratingTxt){
        // Returns null before a fetch completes. Only the default scheme is searched, with an exact,
        // case-sensitive text match.
        if (getAllRatingsList() == null) {
            return null;
        }
        for(Rating rating : getAllRatingsList()){
            if(rating.getScheme().getIsDefault()) {
                if(rating.getText().equals(ratingTxt)){
                    return rating;
                }
            }
        }
        return null;
    }

    /**
     * Will return the default rating in this scheme, if there is no default rating
     * it will return null.
     * @return Rating
     */
    public static Rating getDefaultRating() {
        // The scheme's default flag filters the list first. The first rating that is itself
        // flagged default is then returned.
        for (Rating rating : getAllDefaultRatings()) {
            if (rating.getIsDefault()) {
                return rating;
            }
        }
        return null;
    }
}
