/*
 * Builds a screen of third-party TV app buttons and launches the chosen app. onCreate wires the
 * back button and asks ThirdPartyAppHelper for app groups; its callback stores them and builds the
 * grid, with an optional label per group followed by rows of TVAppButtons. After a group's rows
 * are in place, each button's ImagePairObject is handed to a DownloadImageTask. ImagePairObject
 * fetches an "on" and an "off" image on its own handler threads, waits on a latch of two, then
 * sets a state drawable on the UI thread. Clicking a button first offers the app to
 * ThirdPartyAppLauncherHandler, then falls back to a system launch.
 */
package tv.aio.android.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.ThirdPartyAppLauncherHandler;
import tv.aio.android.client.model.TVAppButton;
import tv.aio.android.client.model.ThirdPartyApp;
import tv.aio.android.client.model.ThirdPartyAppGroup;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ThirdPartyAppHelper;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;
import tv.aio.android.client.web.DownloadImageTask;

public class BaseTvAppsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String LOG_TAG = BaseTvAppsActivity.class.getSimpleName();
    /**
     * Static, so a change through the setter affects every instance, and only grids built after
     * the change. Zero would make the modulo in populateAppGrid throw.
     */
    private static int NUM_APPS_PER_ROW =3;

    protected static void setNUM_APPS_PER_ROW(int NUM_APPS_PER_ROW){
        BaseTvAppsActivity.NUM_APPS_PER_ROW = NUM_APPS_PER_ROW;
    }

    private ArrayList<ThirdPartyAppGroup> mThirdPartyAppGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_apps);

        setViewListeners(findViewById(R.id.btn_tv_apps_back));
        populateThirdPartyAppList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tv_apps_back:
                finish();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + view.getId());
                break;
        }
        // Checked after the switch, so app buttons reach this launch path as well as the switch's
        // default branch.
        if (view instanceof TVAppButton){
            TVAppButton tvApp = (TVAppButton) view;
            ThirdPartyAppLauncherHandler thirdPartyAppLauncherHandler =
                    HandlerRegister
                                .getInstance()
                                .getHandler(ThirdPartyAppLauncherHandler.class);
            ThirdPartyApp app = tvApp.getThirdPartyApp();
            // The registered launcher handler gets the first chance; only when it reports false is
            // the fallback below used.
            if (!thirdPartyAppLauncherHandler.launchThirdPartyApp(view, app)) {
                // The default method: the app's own launcher by its package, else its launch URL.
                Intent intent = getPackageManager().getLaunchIntentForPackage(app.getIdentifierCode());
                try {
                    startActivity(intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLaunchUrl())));
                } catch (ActivityNotFoundException e) {
                    // Only a missing target activity is caught; other failures from startActivity
                    // are not handled here.
                    Log.w(LOG_TAG, "Nothing can launch " + app.getDisplayName(), e);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                // A key with no key code is told apart by its hardware scan code: this one is
                // consumed so no default handling runs, and the others go to the superclass.
                switch (event.getScanCode()) {
                    case 453:   //Consume this scan code
                        return true;
                    default:
                        return super.onKeyUp(keyCode, event);
                }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the touch's up event triggers a click, and returning true consumes every event so
        // no further touch handling runs for it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    @Override
    public void onBackPressed(){
        Log.d(LOG_TAG, "onBackPressed");
        // Finishes directly rather than deferring to the superclass's back handling.
        finish();
    }

    private void populateThirdPartyAppList(){

        //Create event to call when the callback request has been accomplished:
        BaseAioEvent callback =  new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // With varargs, params is the array the caller passed, so the instanceof check
                // passes only when the helper hands back an actual ThirdPartyAppGroup array, not a
                // plain Object array; other results leave the grid unbuilt.
                if(params != null && params.length > 0 && params instanceof ThirdPartyAppGroup[]){
                    ArrayList<ThirdPartyAppGroup> thirdPartyAppGroupArrayList =
                            new ArrayList<ThirdPartyAppGroup>(Arrays.asList((ThirdPartyAppGroup[]) params));
                    setThirdPartyAppGroups(thirdPartyAppGroupArrayList);
                    populateAppGrid();
                }
            }
        };

        //Kick off the 3rd party app retrieval:
        ThirdPartyAppHelper.getThirdPartyApps(callback);
    }

    /**
     * Registers this activity for both clicks and touches, so through onTouch a touch-up becomes a
     * click.
     */
    protected void setViewListeners(View view){
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
    }

    public ArrayList<ThirdPartyAppGroup> getThirdPartyAppGroups() {
        return mThirdPartyAppGroups;
    }

    public void setThirdPartyAppGroups(ArrayList<ThirdPartyAppGroup> thirdPartyAppGroups) {
        mThirdPartyAppGroups = thirdPartyAppGroups;
    }

    /**
     * Assumes the app groups are already set; a null list would fail at the for-each. Views are
     * appended to the layout in order, so groups appear in the order the helper returned them.
     */
    private void populateAppGrid(){
        LinearLayout appsLayout = (LinearLayout) findViewById(R.id.linear_layout_tv_apps);
        for(ThirdPartyAppGroup appGroup : getThirdPartyAppGroups()){

            //Check the appGroup for a label:
            if(appGroup.getLabel() != null){

                //Create the label text view and attach it to the app grid:
                TextView titleTextView =
                        (TextView) LayoutInflater
                                .from(this)
                                .inflate(R.layout.layout_tv_app_group_label_text_view, appsLayout, false);
                titleTextView.setText(appGroup.getLabel());
                appsLayout.addView(titleTextView);
            }

            //Make an instance of a row for inserting apps into:
            LinearLayout appRow =
                    (LinearLayout) LayoutInflater
                            .from(this)
                            .inflate(R.layout.layout_tv_app_row, appsLayout, false);
            // Counts apps within the current group only; it restarts at zero per group, so each
            // group begins on a fresh row.
            int i = 0;

            //Loop through each ThirdPartyApp of this appGroup and generate a corresponding button:
            List<ImagePairObject> toLoad = new LinkedList<ImagePairObject>();
            for(ThirdPartyApp app : appGroup.getThirdPartyApps()){

                //New rows should be added periodically
                if(i > 0) {
                    // Row rollover example with 3 per row and 7 apps: at i=3 and i=6 the full row
                    // is added and a new one inflated, and the last row, holding one app, is added
                    // after the loop, giving rows of 3, 3 and 1. A group with no apps still adds
                    // one empty row.
                    if (i % NUM_APPS_PER_ROW == 0) {
                        appsLayout.addView(appRow);
                        appRow =
                                (LinearLayout) LayoutInflater
                                        .from(this)
                                        .inflate(R.layout.layout_tv_app_row, appsLayout, false);
                    }
                }

                //Insert apps into the row until the next cycle,
                //where the row will be added to the appsLayout and a new one
                //created:
                TVAppButton iv =
                        (TVAppButton) LayoutInflater
                                .from(this)
                                .inflate(R.layout.layout_tv_app, appRow, false);
                        iv.setThirdPartyApp(app);
                        iv.setVisibility(View.VISIBLE);
                        // App buttons get only a click listener; the touch-to-click handling is
                        // set only through setViewListeners.
                        iv.setOnClickListener(this);
                        appRow.addView(iv);

                //Add the image objects to a list that will load the images later:
                ImagePairObject ipo = new ImagePairObject();
                ipo.setTVAppButton(iv);
                toLoad.add(ipo);
                i++;
            }

            //All of the TVAppButtons are now loaded into the appRow. Add final row to layout:
            appsLayout.addView(appRow);

            //Load the images for TVAppButtons now that all TVAppButtons are in place:
            for(ImagePairObject ipo : toLoad ) {
                DownloadImageTask dit = new DownloadImageTask();
                dit.execute(ipo);
            }

        }
    }

    /**
     * Pairs one TVAppButton with its two state bitmaps and the handler threads that fetch them.
     * The latch needs exactly two countdowns, one per image, whether the load completes, fails or
     * is cancelled.
     */
    public class ImagePairObject {
        public Bitmap onBM, offBM;
        public TVAppButton mTVAppButton;

        private Runnable mCallbackThread, mLoadingThread;
        private Handler mCallbackHandler, mLoadingHandler;
        /**
         * One count per image. Each count is taken by a success setter or by a failure or
         * cancellation callback, so the waiting runnable is released once both loads end.
         */
        private CountDownLatch mLatchey = new CountDownLatch(2);

        public void setTVAppButton(TVAppButton tvAppButton){
            mTVAppButton = tvAppButton;
        }
        private Runnable getCallbackThread(){
            return mCallbackThread;
        }
        private void setCallbackThread(Runnable runnable){
            mCallbackThread = runnable;
        }
        private Runnable getLoadingThread(){
            return mLoadingThread;
        }
        private void setLoadingThread(Runnable loadingThread){
            mLoadingThread = loadingThread;
        }
        private Handler getCallbackHandler(){
            return mCallbackHandler;
        }
        private void setCallbackHandler(Handler callbackHandler){
            mCallbackHandler = callbackHandler;
        }
        private Handler getLoadingHandler(){
            return mLoadingHandler;
        }
        private void setLoadingHandler(Handler loadingHandler){
            mLoadingHandler = loadingHandler;
        }

        private void setOnBM(Bitmap bm){
            onBM = bm;
            mLatchey.countDown();
        }

        private void setOffBM(Bitmap bm){
            offBM = bm;
            mLatchey.countDown();
        }

        /**
         * Starts two HandlerThreads per call: the loading thread issues both image requests, and
         * the callback thread blocks on the latch and then quits both threads. Calling it again
         * would start new threads but reuse the same latch.
         */
        public void loadImages(){

            //Setup threads to download the images:
            final HandlerThread callbackHandlerThread = new HandlerThread("CallbackThread");
            final HandlerThread loadingHandlerThread = new HandlerThread("LoadingThread");
            callbackHandlerThread.start();
            loadingHandlerThread.start();
            setCallbackHandler(new Handler(callbackHandlerThread.getLooper()));
            setLoadingHandler(new Handler(loadingHandlerThread.getLooper()));

            //Thread that waits for loadingThread to finish:
            setCallbackThread( new Runnable() {
                @Override
                public void run() {

                    //Wait for the countdown to expire:
                    try{
                        // Blocks the callback thread rather than the UI thread. If interrupted it
                        // falls through and checks whatever bitmaps are set.
                        mLatchey.await();
                    }catch(InterruptedException e){
                        Log.d(LOG_TAG, "INTERRUPTED EXCEPTION!!!");
                    }
                    loadingHandlerThread.quit();
                    callbackHandlerThread.quit();

                    //Add the image states to the StateListDrawable and add it to the image:
                    if(onBM !=null && offBM !=null) {


                        // View changes must happen on the UI thread, so the drawable is set
                        // through runOnUiThread instead of on this handler thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTVAppButton.setImageDrawable(getImageStates());
                            }
                        });
                    }
                }
            });

            //Thread that downloads the images:
            setLoadingThread(new Runnable() {
                @Override
                public void run() {

                    //Get the images from the server via ImageLoader:
                    ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
                    ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(getBaseContext());

                    // Uses the button's size at the moment this runnable runs on the loading
                    // thread, as the target size for both images.
                    ImageSize imageSize = new ImageSize(mTVAppButton.getWidth(), mTVAppButton.getHeight());

                    //Load the image for the "on" state from the server:
                    imageLoader.loadImage(
                            mTVAppButton.getThirdPartyApp().getImageUrl(),
                            imageSize,
                            imageLoaderHelper.configTVAppsImages(),
                            new SimpleImageLoadingListener() {
                                private View mView;
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    setOnBM(loadedImage);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // Failure still counts down, so the waiting runnable is not
                                    // left blocked on this image.
                                    mLatchey.countDown();
                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    mView = view;
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    mLatchey.countDown();
                                }
                            }
                    );

                    //Load the image for the "off" state from the server:
                    imageLoader.loadImage(
                            mTVAppButton.getThirdPartyApp().getImageNegUrl(),
                            imageSize,
                            imageLoaderHelper.configTVAppsImages(),
                            new SimpleImageLoadingListener() {
                                private View mView;
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    setOffBM(loadedImage);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    mLatchey.countDown();
                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    mView = view;
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    mLatchey.countDown();
                                }
                            }
                    );
                }
            });

            //Load the images:
            getLoadingHandler().post(getLoadingThread());

            //Add the images:
            getCallbackHandler().post(getCallbackThread());
        }

        /**
         * Generates and returns a new StateListDrawable
         * of images for a TVAppButton depending on if it is
         * focused, pressed or selected.
         * @return StateListDrawable object
         */
        private StateListDrawable getImageStates(){

            //Change image styles according to the state of the TVAppButton:
            BitmapDrawable onDraw = new BitmapDrawable(getResources(), onBM);
            BitmapDrawable offDraw = new BitmapDrawable(getResources(), offBM);
            // A StateListDrawable uses the first state set that matches, so the empty set, which
            // matches every state, goes last as the fallback: focused, pressed or selected shows
            // the "on" image and every other state shows "off".
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {android.R.attr.state_focused}, onDraw);
            states.addState(new int[] {android.R.attr.state_pressed}, onDraw);
            states.addState(new int[] {android.R.attr.state_selected}, onDraw);
            states.addState( new int[]{}, offDraw);
            return states;
        }
    }
}
