// Stand-in for the XPopup library (com.lxj.xpopup): not the real thing, only what this app calls.
package com.lxj.xpopup.util;

import android.content.res.Resources;

public class XPopupUtils {

    /** Height of the system status bar in px (0 when the system defines none). */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
