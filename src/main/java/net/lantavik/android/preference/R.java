package net.lantavik.android.preference;

public final class R {
    public static final class id {
        public static final int slider_preference_layout = 2131427397;
        public static final int slider_preference_seekbar = 2131427398;
    }

    public static final class layout {
        public static final int slider_preference_dialog = 2130903052;
    }

    public static final class styleable {
        public static final int[] SliderPreference;
        public static final int SliderPreference_android_summary = 0;

        static {
            int[] attrs = new int[1];
            attrs[0] = 16843241;
            SliderPreference = attrs;
        }
    }
}
