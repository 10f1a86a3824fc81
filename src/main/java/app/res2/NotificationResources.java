/*
 * Declares named public static final int values. All of them except abc_vector_test are
 * compile-time constants, which javac copies into any code that reads them.
 */
package app.res2;

public final class NotificationResources {
    public static final int abc_vector_test;
    public static final int notification_action_background = 2131231284;
    public static final int notification_bg = 2131231285;
    public static final int notification_bg_low = 2131231286;
    public static final int notification_bg_low_normal = 2131231287;
    public static final int notification_bg_low_pressed = 2131231288;
    public static final int notification_bg_normal = 2131231289;
    public static final int notification_bg_normal_pressed = 2131231290;
    public static final int notification_icon_background = 2131231291;
    public static final int notification_template_icon_bg = 2131231292;
    public static final int notification_template_icon_low_bg = 2131231293;
    public static final int notification_tile_bg = 2131231294;
    public static final int notify_panel_notification_icon_bg = 2131231295;

    static {
        // Because abc_vector_test is assigned here in the static initializer, it is not a constant
        // expression, so every read of it loads the field from this class at runtime.
        abc_vector_test = 2131231169;
    }
}
