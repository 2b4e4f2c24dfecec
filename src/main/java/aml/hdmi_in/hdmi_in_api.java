/*
 * JNI entry points for HDMI input display switching, picture-in-picture, audio and signal queries;
 * the receiver and service classes load the native library, not this one.
 */
package aml.hdmi_in;

public class hdmi_in_api {
    public native int display_android();

    public native int display_hdmi();

    public native int display_pip(int x, int y, int width, int height);

    public native int enable_audio(int enable);

    public native int get_h_active();

    public native int get_v_active();

    public native int handle_audio();

    public native void init();

    public native boolean is_dvi();

    public native boolean is_interlace();
}
