// Stand-in for the XPopup library (com.lxj.xpopup): not the real thing, only what this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

/** A full-width sheet anchored at the bottom of the window, over the dimmed layer. */
public class BottomPopupView extends BasePopupView {

    /**
     * The sheet cannot be dragged down to close, unlike XPopup's.
     */
    public BottomPopupView(Context context) {
        super(context);
        placeContent(Gravity.BOTTOM, LayoutParams.MATCH_PARENT);
        float r = dp(context, 10);
        GradientDrawable sheet = new GradientDrawable();
        sheet.setColor(0xFFFFFFFF);
        sheet.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        contentBox.setBackground(sheet);
    }
}
