/*
 * Builds a confirm dialog from a RecoveryDialogBuilder: the constructor copies each builder
 * setting onto the views of the dialog_confirm layout and wires the buttons. The builder stays
 * referenced by the click handlers, which read its autoDismiss flag on each click. The listener is
 * read when a button is tapped, so it may be set after build.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

/**
 * Two-button dialog with a title, an optional message, the app icon, a divider and a close button.
 * A button calls the listener, then dismisses the dialog unless auto-dismiss is off; the close
 * button only dismisses it.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Null means the buttons only dismiss, when auto-dismiss is on.
     */
    private RecoveryDialogListener listener;

    private ConfirmDialog(final RecoveryDialogBuilder builder) {
        super(builder.context);
        // The title feature must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setCancelable(builder.cancelable);
        if (!builder.animationEnabled) {
            // Zero as the window animation style turns off the show and hide animations.
            getWindow().setWindowAnimations(0);
        }

        ImageView icon = (ImageView) findViewById(R.id.confirm_dialog_icon);
        // The icon is the application's own icon.
        icon.setImageResource(getContext().getApplicationInfo().icon);
        icon.setVisibility(builder.showIcon ? View.VISIBLE : View.GONE);
        findViewById(R.id.confirm_dialog_close).setVisibility(builder.showCloseButton ? View.VISIBLE : View.GONE);
        // Close always only dismisses, without calling the listener.
        findViewById(R.id.confirm_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.confirm_dialog_divider).setVisibility(builder.showDivider ? View.VISIBLE : View.GONE);

        TextView title = (TextView) findViewById(R.id.confirm_dialog_title);
        title.setText(builder.title);
        title.setTypeface(builder.typeface, builder.boldTitle ? Typeface.BOLD : Typeface.NORMAL);
        // The horizontal alignment from the builder is combined with vertical centering.
        title.setGravity(builder.titleAlignment.gravity | Gravity.CENTER_VERTICAL);

        TextView message = (TextView) findViewById(R.id.confirm_dialog_message);
        // Without a message the message view is hidden.
        if (builder.message == null) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(builder.message);
            message.setTypeface(builder.typeface);
            message.setGravity(builder.messageAlignment.gravity);
        }

        ((LinearLayout) findViewById(R.id.confirm_dialog_buttons)).setGravity(builder.buttonAlignment.gravity);

        Button positive = (Button) findViewById(R.id.confirm_dialog_positive);
        positive.setText(builder.positiveText);
        positive.setTypeface(builder.typeface);
        // Null keeps the color from the layout; the same holds for the negative button.
        if (builder.positiveColor != null) {
            positive.setTextColor(builder.positiveColor);
        }
        // The listener runs before the dialog is dismissed.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive();
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });

        Button negative = (Button) findViewById(R.id.confirm_dialog_negative);
        // Without negative text only the positive button is shown.
        if (builder.negativeText == null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(builder.negativeText);
            negative.setTypeface(builder.typeface);
            if (builder.negativeColor != null) {
                negative.setTextColor(builder.negativeColor);
            }
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                }
            });
        }
    }

    public void setListener(RecoveryDialogListener listener) {
        this.listener = listener;
    }

    public interface RecoveryDialogListener {
        void onPositive();

        void onNegative();
    }

    /**
     * Collects the dialog's settings; title and positive text are required, and the rest default
     * to left-aligned text, right-aligned buttons, icon, divider, close button, bold title,
     * animation, auto-dismiss and cancelable all on.
     */
    public static class RecoveryDialogBuilder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String message;
        private String negativeText;
        private Typeface typeface;
        private Integer positiveColor;
        private Integer negativeColor;
        private DialogStyle.TextAlignment titleAlignment = DialogStyle.TextAlignment.LEFT;
        private DialogStyle.TextAlignment messageAlignment = DialogStyle.TextAlignment.LEFT;
        private DialogStyle.TextAlignment buttonAlignment = DialogStyle.TextAlignment.RIGHT;
        private boolean showIcon = true;
        private boolean showDivider = true;
        private boolean showCloseButton = true;
        private boolean boldTitle = true;
        private boolean animationEnabled = true;
        private boolean autoDismiss = true;
        private boolean cancelable = true;

        public RecoveryDialogBuilder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public RecoveryDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public RecoveryDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public RecoveryDialogBuilder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /**
         * Boxed so the dialog can tell a set color from none.
         */
        public RecoveryDialogBuilder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public RecoveryDialogBuilder setNegativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public RecoveryDialogBuilder setTitleAlignment(DialogStyle.TextAlignment alignment) {
            this.titleAlignment = alignment;
            return this;
        }

        public RecoveryDialogBuilder setMessageAlignment(DialogStyle.TextAlignment alignment) {
            this.messageAlignment = alignment;
            return this;
        }

        public RecoveryDialogBuilder setButtonAlignment(DialogStyle.TextAlignment alignment) {
            this.buttonAlignment = alignment;
            return this;
        }

        public RecoveryDialogBuilder setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        public RecoveryDialogBuilder setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
            return this;
        }

        public RecoveryDialogBuilder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public RecoveryDialogBuilder setBoldTitle(boolean boldTitle) {
            this.boldTitle = boldTitle;
            return this;
        }

        public RecoveryDialogBuilder setAnimationEnabled(boolean animationEnabled) {
            this.animationEnabled = animationEnabled;
            return this;
        }

        /** False: the buttons only call the listener and leave the dialog open. */
        public RecoveryDialogBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public RecoveryDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog from the settings as they are now.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }
    }
}
