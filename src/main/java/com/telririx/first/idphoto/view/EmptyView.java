/*
 * Vertical LinearLayout that centres one TextView built in code; callers set its message with
 * setEmptyTxt.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Placeholder shown in place of an empty list: one centred line of grey text.
 */
public class EmptyView extends LinearLayout {

    private TextView tvEmpty;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvEmpty = new TextView(context);
        tvEmpty.setTextColor(Color.parseColor("#9B9B9B"));
        // One-argument setTextSize is in sp, so 15 follows the user's font-size setting.
        tvEmpty.setTextSize(15);
        tvEmpty.setGravity(Gravity.CENTER);
        addView(tvEmpty);
    }

    public void setEmptyTxt(String text) {
        // The text is empty until this is called, so the view shows no message before then.
        tvEmpty.setText(text);
    }
}
