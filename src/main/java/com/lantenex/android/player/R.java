package com.lantenex.android.player;

public final class R {

    public static final class attr {
    }

    public static final class string {
        public static int app_name = 2130903040;
    }

    public static final class drawable {
        public static int ic_launcher = 2130837504;
    }
}
