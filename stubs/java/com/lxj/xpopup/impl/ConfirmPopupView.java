// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: not the real
// thing, only the members this app calls, written from its callers.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Title (hidden when empty), content, and cancel / confirm buttons (取消 / 确定 by default). Confirm
 * calls its listener, then closes the popup unless autoDismiss is off; cancel calls its listener
 * and always closes it.
 */
public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {

    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;
    private final int confirmColor = XPopup.getPrimaryColor();
    private TextView tvCancel, tvConfirm;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        Context context = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad / 2);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = text(title, 18, 0xFF121212);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setPadding(0, 0, 0, pad / 2);
            box.addView(tvTitle);
        }
        box.addView(text(content, 15, 0xFF555555));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad / 2, 0, 0);
        tvCancel = text(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, 16, 0xFF888888);
        tvConfirm = text(TextUtils.isEmpty(confirmText) ? "确定" : confirmText, 16, confirmColor);
        for (TextView button : new TextView[]{tvCancel, tvConfirm}) {
            button.setPadding(pad, pad / 2, 0, pad / 2);
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        tvCancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        box.addView(buttons);
        contentBox.addView(box);
    }

    private TextView text(CharSequence value, int sp, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        return textView;
    }

    @Override
    public void onClick(View v) {
        if (v == tvConfirm) {
            if (confirmListener != null) confirmListener.onConfirm();
            if (autoDismiss) dismiss();
        } else if (v == tvCancel) {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        }
    }
}
