/*
 * Builds the passcode keypad as four horizontal rows of three equal-width keys. A key tap hands
 * the button stored in the key's tag to the KeyboardListener, then asks it to react to the changed
 * input.
 */
package com.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import enums.KeyboardButton;
import interfaces.KeyboardListener;

/**
 * Passcode keypad: digits 1-9 in three rows, then 0 and the clear key, built in code. Each key
 * is labelled with its digit (the clear key with "⌫") and tagged with its KeyboardButton.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {
    /**
     * Four rows of three; the null cell becomes a blank, unclickable key so 0 stays in the middle
     * column.
     */
    private static final KeyboardButton[][] ROWS = {
            {KeyboardButton.BUTTON_1, KeyboardButton.BUTTON_2, KeyboardButton.BUTTON_3},
            {KeyboardButton.BUTTON_4, KeyboardButton.BUTTON_5, KeyboardButton.BUTTON_6},
            {KeyboardButton.BUTTON_7, KeyboardButton.BUTTON_8, KeyboardButton.BUTTON_9},
            {null, KeyboardButton.BUTTON_0, KeyboardButton.BUTTON_CLEAR}
    };

    private KeyboardListener listener;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp turned into pixels for this screen's density, used as each key's padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (KeyboardButton[] keys : ROWS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (KeyboardButton key : keys) {
                TextView keyView = new TextView(context);
                keyView.setGravity(Gravity.CENTER);
                keyView.setPadding(padding, padding, padding, padding);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                if (key != null) {
                    // Only real keys get a label, a tag and the click listener, so onClick never
                    // sees a null tag.
                    keyView.setText(key == KeyboardButton.BUTTON_CLEAR ? "\u232B" : String.valueOf(key.getValue()));
                    keyView.setTag(key);
                    keyView.setOnClickListener(this);
                }
                // Zero width with weight 1 gives each of the three keys a third of the row.
                row.addView(keyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The key is reported before onInputChanged, so the listener updates its input and then
        // checks the new length.
        if (listener != null) {
            listener.onKeyboardClick((KeyboardButton) v.getTag());
            listener.onInputChanged();
        }
    }
}
