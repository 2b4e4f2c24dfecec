package tv.aio.android.client.helpers;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import tv.aio.android.client.ConnectionFailed;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.web.request.RequestParams;
import tv.aio.android.client.web.request.WebRequest;
import tv.aio.android.client.web.request.WebReturn;

/**
 * Helper class for network checking.
 */
public class NetworkStatusHelper {

    private static final String LOG_TAG = "AIO_HELPER_NETWORK_STATUS_HELPER";

    /**
     * A Handler built with no Looper binds to the constructing thread's Looper. The first
     * getInstance call must therefore run on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();
    private ConnectionCheck mConnectionCheckTask;

    // Event listener called when checking finishes.
    public OnConnectionCheckEventListener mConnectionCheckListener;

    // Starts a background connection check.
    private Runnable mRunnable = new Runnable() {
        // Removing pending callbacks keeps a single run queued. The task reference is kept so
        // stopChecking and connectionStatus can cancel it.
        public void run() {
            // Clear callbacks to runnable.
            mHandler.removeCallbacks(mRunnable);
            // Let's run background connection check here.
            mConnectionCheckTask = (ConnectionCheck) new ConnectionCheck().execute();
        }
    };

    // Use onConnectionChecked to retrieve results from checking/checked.
    public interface OnConnectionCheckEventListener {
        void onConnectionChecked(boolean connected);
        void onNetworkError(String titleKey);
    }

    // Use getInstance() to retrieve the instance.
    protected NetworkStatusHelper() {
        // Exists only as defensive precaution.
        Log.i(LOG_TAG, "Empty Constructor Called");
    }

    // Thread safe enhanced lazy evaluation satisfies all needs
    public static synchronized NetworkStatusHelper getInstance() {
        Log.i(LOG_TAG, "getInstance. Instance ID: " + System.identityHashCode(NetworkStatusHelper.SingletonHolder.INSTANCE));
        return NetworkStatusHelper.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on first access, and class initialisation builds INSTANCE
     * exactly once.
     */
    private static class SingletonHolder {
        public static final NetworkStatusHelper INSTANCE =
                new NetworkStatusHelper();
    }

    public ConnectionCheck getConnectionCheckTask() {
        return mConnectionCheckTask;
    }

    // Creates new thread to check connection in background.
    public void startChecking() {
        // Stopping first means repeated calls never queue several checks or leave an older task
        // running.
        stopChecking();

        // Add a little delay for connection to startup.
        mHandler.postDelayed(mRunnable, 100);
    }

    public void stopChecking() {
        // Clear callbacks to runnable.
        mHandler.removeCallbacks(mRunnable);
        // cancel(true) may interrupt the thread running the web request.
        if (mConnectionCheckTask != null) {
            mConnectionCheckTask.cancel(true);
        }
    }

    // Launches connection failed screen if no connection detected.
    public void launchConnectionFailedActivity (Activity activity) {
        Log.i(LOG_TAG, "AsyncTask launchConnectionFailedActivity");
        LaunchActivityHelper launch = new LaunchActivityHelper(activity);
        launch.launchConnectionFailed();
    }

    /*
    * If we are on the connection failed activity, finish when connection is restored.
    * If we are not on the connection failed activity, launch connection failed if
    * connection is lost.
    */
    public void connectionStatus(boolean connectionAvail, Activity activity) {
        Log.d(LOG_TAG,"Connection status is " + connectionAvail);
        // Checking stops in every branch, so callers must call startChecking again to keep
        // monitoring. On the ConnectionFailed screen a restored connection finishes it. Elsewhere
        // a lost connection opens it.
        if(activity instanceof ConnectionFailed) {
            if (mConnectionCheckTask != null) {
                mConnectionCheckTask.cancel(true);
            }
            if (connectionAvail == true) {
                stopChecking();
                ((ConnectionFailed) activity).finish();
            }
            else {
                stopChecking();
            }
        } else {
            Log.d(LOG_TAG, "Was not on connection failed activity");
            if (connectionAvail == false) {
                Log.d(LOG_TAG, "Connection failed");
                stopChecking();
                if (mConnectionCheckTask != null) {
                    mConnectionCheckTask.cancel(true);
                }
                Log.d(LOG_TAG, "Redirecting to failed connection page");

                launchConnectionFailedActivity(activity);
            }
            else {
                stopChecking();
            }
        }
    }

    //this method will return true if there was access to the network else false
    public boolean sendWebRequest(Uri task) {
        // Any non-null response counts as connected, whatever its content.
        boolean retVal=false;
        WebReturn webreturn;
        WebRequest web = new WebRequest();
        // Make network connection.
        webreturn = web.makeWebRequest(task, new RequestParams());
        if(webreturn != null) {
            retVal=true;
        }
        return retVal;
    }

    public void stopAsyncTask(){
        if(mConnectionCheckTask != null) {
            mConnectionCheckTask.cancel(true);
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread.
     */
    private class ConnectionCheck extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Returns null when cancelled before the request starts.
            Boolean status = null;
            // Stop task exectuion.
            if (isCancelled()) {
                status = null;
                return status;
            } else {
                boolean conn = sendWebRequest(AioConfig.getBaseVersionUrl());
                status = Boolean.valueOf(conn);
                return status;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Call listener with result.
            if (result != null) {
                // Both true and false results reach the listener. A
                // listener must be set before a check completes.
                getInstance().mConnectionCheckListener.onConnectionChecked(result);
            }

            // Cancel task for exiting.
            cancel(true);
        }
    }

    public void setOnConnectionCheckEventListener(OnConnectionCheckEventListener eventListener) {
        mConnectionCheckListener = eventListener;
    }
}
