// Stand-in for the XPopup library (com.lxj.xpopup): not the real thing, only what this app calls.
package com.lxj.xpopup.interfaces;

/** Called when the cancel button of a confirm popup is clicked. */
public interface OnCancelListener {
    void onCancel();
}
