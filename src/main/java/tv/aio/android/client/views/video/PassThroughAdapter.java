/*
 * Wraps the first available device-specific player adapter and forwards every player call to it.
 * Three candidates are built in a fixed order, and the constructor keeps the first whose
 * isAvailable returns true. The static isAvailable runs the same check without creating a wrapper.
 * When no candidate is available, each forwarded call does nothing or returns a default: false, 0
 * or STOPPED.
 */
package tv.aio.android.client.views.video;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import tv.aio.android.client.model.BaseAioVideo;

public class PassThroughAdapter extends BasePlayerAdapter {

	/**
	 * Null when no candidate reported itself available; every method below checks for null before
	 * forwarding.
	 */
	private BasePlayerAdapter mAdapter;

	public PassThroughAdapter(Context context) {
		super(context);
		setupAdapter(context);
	}

	public static boolean isAvailable(Context context) {
		List<DeviceAdapter> list = getAdapterList(context);
		for (DeviceAdapter adapter : list) {
			if (adapter.isAvailable()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds new adapter instances on each call, so isAvailable and setupAdapter each test their
	 * own copies. List order decides which adapter wins when several are available.
	 */
	private static List<DeviceAdapter> getAdapterList(Context context) {
		LinkedList<DeviceAdapter> list = new LinkedList<DeviceAdapter>();
		list.add(new EmulatorAdapter(context));
		list.add(new HuaweiAdapter(context));
		list.add(new GeniatechAdapter(context));
		return list;
	}

	private void setupAdapter(Context context) {
		List<DeviceAdapter> list = getAdapterList(context);
		for (DeviceAdapter pa : list) {
			if (pa.isAvailable()) {
				mAdapter = pa;
				break;
			}
		}

	}

	@Override
	public View setup(BaseAioVideo video) {
		// With no device adapter, a bare placeholder view shows and nothing plays, as the other
		// calls do nothing; isAvailable reports this in advance.
		if (mAdapter == null) {
			return new View(getContext());
		}
		// Copies the listener as it is at setup time onto the inner adapter before creating its
		// view, so the inner adapter's events reach this wrapper's listener.
		mAdapter.setOnVideoEventListener(getOnVideoEventListener());
		return mAdapter.setup(video);
	}

	@Override
	public void tearDown() {
		if (mAdapter != null) {
			mAdapter.tearDown();
		}
	}

	@Override
	public boolean switchVideo(BaseAioVideo video) {
		if (mAdapter == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean showControls() {
		// Without an inner adapter, this and the other boolean queries answer false.
		return mAdapter != null && mAdapter.showControls();
	}

	@Override
	public boolean canControlAudioVolume() {
		return mAdapter != null && mAdapter.canControlAudioVolume();
	}

	@Override
	public boolean setFullScreen(boolean goFullScreen) {
		return mAdapter != null && mAdapter.setFullScreen(goFullScreen);
	}

	@Override
	public void play() {
		if (mAdapter != null) {
			mAdapter.play();
		}
	}

	@Override
	public void pause() {
		if (mAdapter != null) {
			mAdapter.pause();
		}
	}

	@Override
	public void stop() {
		if (mAdapter != null) {
			mAdapter.stop();
		}
	}

	@Override
	public PlayerStates status() {
		return mAdapter != null ? mAdapter.status() : PlayerStates.STOPPED;
	}

	@Override
	public void seek(int percent) {
		if (mAdapter != null) {
			mAdapter.seek(percent);
		}
	}

	@Override
	public void seekByTime(int seconds) {
		if (mAdapter != null) {
			mAdapter.seekByTime(seconds);
		}
	}

	@Override
	public int getCurrentTime() {
		return mAdapter != null ? mAdapter.getCurrentTime() : 0;
	}

	@Override
	public int getDuration() {
		return mAdapter != null ? mAdapter.getDuration() : 0;
	}

}
