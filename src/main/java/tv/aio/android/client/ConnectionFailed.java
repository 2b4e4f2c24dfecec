package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.NetworkStatusHelper;

/**
 * An activity to notify users when we have no internet access
 *
 */
public class ConnectionFailed extends BaseActivity implements NetworkStatusHelper.OnConnectionCheckEventListener {

    private static final String LOG_TAG = "AIO_ACTIVITY_CONNECTION_FAILED";
    /**
     * True means leaving this screen finishes it; cleared only while the internet settings are
     * opened from here.
     */
    private boolean mClose = true;
	
	/**
     * Called when the activity is starting. This is where you should initiate normal setup
     * that would normally occur in the onCreate() method.
     *
     * @param savedInstanceState Bundle object containing the activity's previous state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	//set layout
    	setContentView(R.layout.activity_fail_internet);
 
       //try again button click event
        Button tryAgain = (Button) findViewById(R.id.btn_tryagain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		tryConnectingAgain();
        	}
        });
        //settings button, click event
        Button internetSettings = (Button) findViewById(R.id.btn_internet_settings);
        internetSettings.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		launchInternetSettings();
        	}
        });

        getProgressBar().setVisibility(View.GONE);
        
    }
        
    public ProgressBar getProgressBar() {
        try {
        	ProgressBar progressBarTryAgain = (ProgressBar) findViewById(R.id.prgBar_tryagain);
            
        	return progressBarTryAgain;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG,
                    "Could not get statusText from activity");
            throw new ClassCastException("Could not get statusText from activity");
        }
    }

	
	/**
	 * Show Internet Settings
     */
	private void launchInternetSettings() {
        Log.i(LOG_TAG, "launchInternetSettings");
        // Keeps onPause from finishing this screen while the settings screen is in front.
        mClose = false;
        LaunchActivityHelper launch = new LaunchActivityHelper(ConnectionFailed.this);
        launch.launchWifiSettings();
    }
    /**
     * Try Connecting Again
     */
    private void tryConnectingAgain() {
        Log.i(LOG_TAG, "tryConnectingAgain");
        getProgressBar().setVisibility(View.VISIBLE);
        NetworkStatusHelper.getInstance().startChecking();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Set back to true on every return, so only the next pause after opening settings is
		// exempt.
		mClose = true;
	}

    /**
     * Called when your activity's onPause() method is called.
     * Finishes the activity unless the internet settings were opened from it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause");
        
        // Any pause other than the one for opening settings closes the screen.
        if (!isFinishing() && mClose) {
        	Log.i(LOG_TAG, "finishActivity");
        	finish();
        }
    }

    @Override
    public void onConnectionChecked(boolean isConnectionAvailable) {
        // The progress bar is hidden on the UI thread whichever thread reports the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressBar().setVisibility(View.GONE);
            }
        });

        // get server config
        if (isConnectionAvailable) {
            // Server config is requested only when the check finds a connection; the status is
            // reported either way.
            AioConfig.getServerConfig();
        }

        NetworkStatusHelper.getInstance().connectionStatus(isConnectionAvailable, this);
    }

    @Override
    public void onNetworkError(String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgressBar().setVisibility(View.GONE);
            }
        });

        // notify listeners that connection is not there
        NetworkStatusHelper.getInstance().connectionStatus(false, this);
    }
}
