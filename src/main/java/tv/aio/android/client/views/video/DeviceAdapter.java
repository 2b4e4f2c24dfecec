package tv.aio.android.client.views.video;

import android.content.Context;

/**
 * Abstract class for handling video playback on a device requiring their own player
 * (IE: Emulator)
 */
public abstract class DeviceAdapter extends BasePlayerAdapter {

  /**
   * Only passes the context on. Each subclass decides in isAvailable whether it applies to the
   * device.
   */
  public DeviceAdapter(Context context) {
    super(context);
  }

  /**
   * Whether this player is being used on the platform its meant for.
   * @return true if the device is the device the player is meant for, false otherwise
   */
  public abstract boolean isAvailable();
}
