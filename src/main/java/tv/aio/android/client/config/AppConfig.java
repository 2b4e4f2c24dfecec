package tv.aio.android.client.config;

/**
 * <p>
 * Application config. Keeps app-wide settings.
 * </p>
 */
public class AppConfig {
    // privately held settings
    private boolean mAllowDefaultKeyboard = true; // we want default keyboard by default, unless specified otherwise
    private boolean mDeviceHasFlash = false;
    private AppConfig(){
    }

    // Singleton Implementation
    public static AppConfig getInstance() {
        // The holder class creates the instance on first use, and class loading makes that
        // creation thread-safe.
        return AppConfig.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final AppConfig INSTANCE = new AppConfig();
    }

    // Allow Default Keyboard Access
    public boolean getAllowDefaultKeyboard(){
        return mAllowDefaultKeyboard;
    }

    /**
     * Turned off by the welcome screen when its layout has the main welcome container.
     */
    public void setAllowDefaultKeyboard(boolean allow){
        mAllowDefaultKeyboard = allow;
    }

    public boolean isFlashInstalled() { return mDeviceHasFlash; }

    public void setDeviceHasFlash(boolean bHasFlash) { mDeviceHasFlash = bHasFlash; }

    // limit for password validation
    public static final int PASSWORD_CHARACTER_MINIMUM = 6;
}
