/*
 * Shows a short status message that fades in, stays for ten seconds and then fades out.
 * setPassiveMessage writes the text into the host activity's message view, starts a 700 ms fade-in
 * on the fragment's view, tells the listener a change has started and schedules runTask on the
 * Handler. runTask plays a 2000 ms fade-out, hides the message view when the fade ends and tells
 * the listener the change has ended. The Handler, the runnable and mFade are shared by both steps,
 * so each new message cancels the pending fade-out before it schedules its own.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.aio.android.client.R;

public class PassiveMessageFragment extends Fragment {
    private static final String LOG_TAG = "AIO_PassiveMessageFragment";

    private Animation mFade;
    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * fragment; the delayed runTask runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set through setOnPassiveMessageChangedEventListener and may stay null; every call site
     * checks it before use.
     */
    public OnPassiveMessageChangedEventListener mPassiveMessageChangedListener;

    /**
     * One fixed instance, so setPassiveMessage's removeCallbacks can find and cancel the fade-out
     * it posted before.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            runTask();
        }
    };

    /**
     * Runs from the Handler after the delay. If the fragment has lost its activity or view in the
     * meantime, nothing happens: no fade-out, no hiding and no end callback.
     */
    private void runTask(){
        // Held in a final local so the end listener can still reach the activity when the
        // animation finishes later.
        final Activity activity = getActivity();
        if (activity != null && getView() != null) {
            mFade = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            mFade.setDuration(2000);
            mFade.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The text view is hidden only when the fade finishes; the next
                    // setPassiveMessage makes it visible again in its fade-in start callback.
                    activity.findViewById(R.id.txt_guide_msg_passive).setVisibility(View.GONE);
                    if (mPassiveMessageChangedListener != null)
                        mPassiveMessageChangedListener.onPassiveMessageChangeEnd();
                }
            });
            getView().startAnimation(mFade);
        }
    }

    /**
     * Set the new message on the passive messagebar.
     * @param newPassiveMessage
     */
    public void setPassiveMessage(String newPassiveMessage) {
        // While detached the new message is dropped and no fade-out is scheduled.
        Activity activity = getActivity();
        if (activity != null) {
            // The text is set before the fade-in starts, so the message appears already filled in.
            getPassiveMessageText().setText(newPassiveMessage);
            mFade = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            mFade.setDuration(700);
            mFade.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                    // Makes the view visible at the start of the fade-in, which undoes the GONE
                    // that runTask set for the previous message.
                    getPassiveMessageText().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Do nothing
                }
            });
            // Start is reported once per call, but end is reported only once after the last
            // message in a quick run. For example, with messages at 0 s and 5 s the listener gets
            // two starts, the fade-out posted at 5 s runs at 15 s and the single end arrives at
            // about 17 s.
            if (mPassiveMessageChangedListener != null)
                mPassiveMessageChangedListener.onPassiveMessageChangeStart();
            getView().startAnimation(mFade);
            // The fade-out starts 10000 ms after this call, and a newer message moves it back. With
            // the 2000 ms fade, the end callback comes about 12 s after the message is set.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 10000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Inflated with attachToRoot false; the container attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_guide_passivemessage, container, false);

        return view;
    }

    /**
     * The message view is found through the activity's whole hierarchy rather than only the
     * fragment's own view. A ClassCastException is logged and thrown again with a fixed message.
     */
    private TextView getPassiveMessageText () {
        try {
            TextView passiveMessage = (TextView)getActivity().findViewById(R.id.txt_guide_msg_passive);
            return passiveMessage;
        } catch (ClassCastException ex) {
            Log.e(LOG_TAG, "Could not get passiveMessageText from activity");
            throw new ClassCastException("Could not get passiveMessageText from activity");
        }
    }

    private ProgressBar getProgressBar () {
        try {
            ProgressBar passiveMessageProgressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
            return passiveMessageProgressBar;
        } catch (ClassCastException ex) {
            Log.e(LOG_TAG, "Could not get passiveMessageProgressBar from activity");
            throw new ClassCastException("Could not get passiveMessageProgressBar from activity");
        }
    }

    public void setOnPassiveMessageChangedEventListener(OnPassiveMessageChangedEventListener eventListener) {
        mPassiveMessageChangedListener = eventListener;
    }

    public interface OnPassiveMessageChangedEventListener {
        void onPassiveMessageChangeEnd();
        void onPassiveMessageChangeStart();
    }

}
