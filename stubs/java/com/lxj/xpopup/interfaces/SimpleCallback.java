// Stand-in for the XPopup library (com.lxj.xpopup): not the real thing, only what this app calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/** Popup lifecycle callback; onDismiss runs on every dismissal (button, outside touch, back key). */
public class SimpleCallback {
    /**
     * The only hook in this stub; XPopup's SimpleCallback also has others, such as onShow.
     */
    public void onDismiss(BasePopupView popupView) {
    }
}
