/*
 * Shows passcode progress as a centered row of round dots. setPinLength builds one dot per digit,
 * each with a drawable that is filled when the dot is selected and outlined otherwise, and refresh
 * selects the first n dots.
 */
package com.lib.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of dots, one per passcode digit, built in code. A filled dot is a selected child view.
 */
public class PinCodeRoundView extends LinearLayout {
    /**
     * Color of both the filled dot and the outline of an empty one.
     */
    private static final int DOT_COLOR = 0xFF616161;

    public PinCodeRoundView(Context context) {
        this(context, null);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPinLength(int pinLength) {
        // Earlier dots are removed first, so calling this again replaces the row instead of adding
        // to it.
        removeAllViews();
        int size = dp(14);
        int margin = dp(8);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            // A separate drawable for each dot keeps each dot's drawn state its own.
            dot.setBackground(dotDrawable());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
    }

    /** Fills the first {@code filled} dots and empties the rest. */
    public void refresh(int filled) {
        for (int i = 0; i < getChildCount(); i++) {
            // With four dots, refresh(2) selects dots 0 and 1; a value above the count selects
            // all, zero or less selects none.
            getChildAt(i).setSelected(i < filled);
        }
    }

    private StateListDrawable dotDrawable() {
        GradientDrawable full = new GradientDrawable();
        full.setShape(GradientDrawable.OVAL);
        full.setColor(DOT_COLOR);
        GradientDrawable empty = new GradientDrawable();
        empty.setShape(GradientDrawable.OVAL);
        empty.setStroke(dp(2), DOT_COLOR);
        StateListDrawable drawable = new StateListDrawable();
        // The selected state is added first because a StateListDrawable uses the first entry that
        // matches; the empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_selected}, full);
        drawable.addState(new int[0], empty);
        return drawable;
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen's density, rounding down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
