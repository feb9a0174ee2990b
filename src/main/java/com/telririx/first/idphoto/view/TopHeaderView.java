package com.telririx.first.idphoto.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telririx.first.idphoto.R;
import com.telririx.lib.activity.BaseApplication;

/**
 * The app's title bar: a HeaderView whose height scales with the screen width (264/1125 of it),
 * with a hideable back area and a right action that is text or an icon.
 */
public class TopHeaderView extends HeaderView {

    public static final int TOPWIDTH = 1125;
    public static final int TOPHEIGHT = 264;

    public TopHeaderView(Context context) {
        this(context, null);
    }

    public TopHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setAppTitle(title);
    }

    /** View.VISIBLE or View.GONE for the back area. */
    public void setBack(int visibility) {
        findViewById(R.id.rlAppBack).setVisibility(visibility);
    }

    /** Shows the right action as an icon with its word, the string named like the icon. */
    public void setRightIcon(int resId) {
        TextView tvAppRight = findViewById(R.id.tvAppRight);
        Resources res = getResources();
        // A string with the icon's entry name must exist. Otherwise getIdentifier returns 0 and
        // setText(0) throws Resources.NotFoundException.
        tvAppRight.setText(res.getIdentifier(res.getResourceEntryName(resId), "string", getContext().getPackageName()));
        tvAppRight.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        tvAppRight.setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (BaseApplication.width > 0) {
            // Height is width * 264 / 1125 with integer division, so a 1080px wide screen gets
            // 253px. While the screen width is still 0, the layout's own height is used.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(BaseApplication.width * TOPHEIGHT / TOPWIDTH, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
