package com.telririx.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A scrolling picker of text values (province, city, area). Its values can be replaced at any
 * time; a value the user scrolls to is reported to OnValueChangeListener, one set by setValue is
 * not.
 */
public class costumPickView extends NumberPicker {

    public costumPickView(Context context) {
        this(context, null);
    }

    public costumPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner text field, so the keyboard never opens and values can only be
        // scrolled.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /** Shows these values, selecting the first. */
    public void refreshByNewDisplayedValues(String[] values) {
        // Clears the old labels before the range changes. Otherwise the picker could index the
        // old, shorter array with the new range.
        setDisplayedValues(null);
        setMinValue(0);
        // values must hold at least one item, since setMaxValue(-1) throws.
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
        // Set again because NumberPicker re-enables wrapping when a new max makes the range large
        // enough.
        setWrapSelectorWheel(false);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reports this view, not the base NumberPicker, to the listener.
                listener.onValueChange(costumPickView.this, oldVal, newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(costumPickView picker, int oldVal, int newVal);
    }
}
