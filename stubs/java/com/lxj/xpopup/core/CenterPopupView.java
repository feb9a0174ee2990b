// Stand-in for the XPopup library (com.lxj.xpopup): not the real thing, only what this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

/** A card in the middle of the window, 80 % of its width, over the dimmed layer. */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
        placeContent(Gravity.CENTER, context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(dp(context, 10));
        contentBox.setBackground(card);
    }
}
