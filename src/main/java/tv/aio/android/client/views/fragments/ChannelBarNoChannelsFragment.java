/*
 * Shown when the channel bar has no channels to display. It takes focus when it is unhidden, and
 * reports INACTIVE to the host activity's state listener once the no-channels layout loses focus.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.BaseEpgActivity;
import tv.aio.android.client.R;

/**
 * This is a fragment which can be displayed when the channel bar has no channels.
 */
public class ChannelBarNoChannelsFragment extends Fragment implements View.OnFocusChangeListener {

    //Holds log tag so it can be associated with log lines.
    private static final String LOG_TAG = "AIO_FRAGMENT_CHANNEL_BAR_NO_CHANNELS";
    private ChannelBarActiveFragment.OnChannelBarStateChangeListener mChannelStateChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_guide_channelbar_noresults,
                container, false);

        v.setFocusable(true);
        v.setOnFocusChangeListener(this);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Focus must land here when the fragment is shown, because only a later loss of that focus
        // moves the bar to INACTIVE.
        if (!hidden && getView() != null) {
            View noChannels = getView().findViewById(R.id.layout_channelbar_no_channels);
            if (noChannels != null) {
                noChannels.requestFocus();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChannelBarActiveFragment.OnChannelBarStateChangeListener) {
            mChannelStateChangeListener
                    = (ChannelBarActiveFragment.OnChannelBarStateChangeListener)activity;
        }
    }

    @Override
    public void onFocusChange(View v, boolean isFocus) {
        // Deactivate the channel bar.
        if (v.getId() == R.id.layout_channelbar_no_channels && !isFocus) {
            mChannelStateChangeListener
            .onChannelBarStateChange(BaseEpgActivity.ChannelBarState.INACTIVE);
        }
    }

}
