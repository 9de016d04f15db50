package com.example.android_fontpreference_master;

public final class R {
    public static final class string {
        public static final int app_name = 2131034232;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
