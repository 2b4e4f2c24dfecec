package aml.hdmi_in;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric builds every receiver of the manifest when the app starts. This machine has no
 * HDMI-in box, so the receiver's class loads without the box's native library; nothing in the
 * tests sends it a broadcast.
 */
@Implements(UpdateServiceBroadcastReceiver.class)
public class ShadowUpdateServiceBroadcastReceiver {

	@Implementation
	protected static void __staticInitializer__() {
	}
}
