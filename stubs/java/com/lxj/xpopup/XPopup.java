// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: not the real
// thing, only the members this app calls, written from its callers.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

/** Entry point: the global accent colour and the Builder that configures and creates popups. */
public class XPopup {

    private static int primaryColor = Color.parseColor("#121212");

    /** Accent colour of confirm buttons; read when a confirm popup is built. */
    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    /** Collects the options of one popup and hands them to it in asCustom / asConfirm. */
    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;
        private boolean autoDismiss = true;
        private SimpleCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /** Whether the confirm button closes the popup after calling its listener. */
        public Builder autoDismiss(Boolean value) {
            autoDismiss = value;
            return this;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Applies this builder's options to a popup (popups may be reused with new builders). */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setOptions(dismissOnBackPressed, dismissOnTouchOutside, autoDismiss, callback);
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        /** An information box: with isHideCancel true only the confirm button is shown. */
        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener,
                                          boolean isHideCancel) {
            return asConfirm(title, content, null, null, confirmListener, null, isHideCancel);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                          CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopupView popupView = new ConfirmPopupView(context, title, content, cancelBtnText,
                    confirmBtnText, confirmListener, cancelListener, isHideCancel);
            asCustom(popupView);
            return popupView;
        }
    }
}
