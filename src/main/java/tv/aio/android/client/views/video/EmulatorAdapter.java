/*
 * A player adapter for emulators. isAvailable reports true only when Build.HARDWARE equals one of
 * two emulator hardware ids, and setup returns a blank View instead of a player, so no video
 * plays. Playback controls keep the base class's no-op behaviour, and teardown has nothing to
 * release.
 */
package tv.aio.android.client.views.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import tv.aio.android.client.model.BaseAioVideo;

/**
 * The device adapter used when running on an emulator
 */
public class EmulatorAdapter extends DeviceAdapter {

  private static final String LOG_TAG = EmulatorAdapter.class.getSimpleName();

  private static final String HARDWARE_ID_ANDROID_EMULATOR = "goldfish";
  private static final String HARDWARE_ID_VIRTUAL_BOX_EMULATOR = "vbox86";

  public EmulatorAdapter(Context context) {
    super(context);
  }

  @Override
  public boolean isAvailable() {
    String buildHardware = Build.HARDWARE;
    return buildHardware.equals(HARDWARE_ID_ANDROID_EMULATOR)
          || buildHardware.equals(HARDWARE_ID_VIRTUAL_BOX_EMULATOR);
  }

  @Override
  public View setup(BaseAioVideo video) {
    Log.d(LOG_TAG, "EmulatorAdapter is being used for passthrough");
    return new View(getContext());
  }

  @Override
  public void tearDown() {

  }
}
