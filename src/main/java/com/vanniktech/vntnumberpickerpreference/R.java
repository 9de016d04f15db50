package com.vanniktech.vntnumberpickerpreference;

public final class R {
    public static final class attr {
        public static final int maxValue = 2130771969;
        public static final int minValue = 2130771968;
        public static final int setWrapSelectorWheel = 2130771970;
    }
    public static final class string {
        public static final int app_name = 2131034232;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
    public static final class styleable {
        public static final int[] VNTNumberPickerPreference;
        public static final int VNTNumberPickerPreference_maxValue = 1;
        public static final int VNTNumberPickerPreference_minValue = 0;
        public static final int VNTNumberPickerPreference_setWrapSelectorWheel = 2;

        static {
            int[] attrs = new int[3];
            attrs[0] = R.attr.minValue;
            attrs[1] = R.attr.maxValue;
            attrs[2] = R.attr.setWrapSelectorWheel;
            VNTNumberPickerPreference = attrs;
        }
    }
}
