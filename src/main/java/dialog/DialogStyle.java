/*
 * Maps each text alignment option to the Android Gravity constant applied; center means horizontal
 * centering only.
 */
package dialog;

import android.view.Gravity;

/**
 * Style options of {@link ConfirmDialog}.
 */
public class DialogStyle {
    public enum TextAlignment {
        LEFT(Gravity.LEFT),
        CENTER(Gravity.CENTER_HORIZONTAL),
        RIGHT(Gravity.RIGHT);

        final int gravity;

        TextAlignment(int gravity) {
            this.gravity = gravity;
        }
    }
}
