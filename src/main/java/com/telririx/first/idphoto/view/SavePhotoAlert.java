/*
 * Shows a bottom popup offering to save or share a photo, or cancel, and reports the choice to a
 * registered listener. Views are bound in onCreate, where all three buttons are wired to one
 * onClick handler.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.first.idphoto.R;

public class SavePhotoAlert extends BottomPopupView implements View.OnClickListener {
    @BindView(R.id.tvSaveTitle)
    TextView tvSaveTitle;
    @BindView(R.id.tvSavePhoto)
    TextView tvSavePhoto;
    @BindView(R.id.tvSaveShare)
    TextView tvSaveShare;
    @BindView(R.id.tvSaveCancel)
    TextView tvSaveCancel;

    private OnSavePhotoListener onSavePhotoListener;

    public void setOnSavePhotoListener(OnSavePhotoListener onSavePhotoListener) {
        this.onSavePhotoListener = onSavePhotoListener;
    }

    public SavePhotoAlert(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Without a listener the click returns before dismiss(), so no button closes the popup in
        // that case.
        if (null == onSavePhotoListener) {
            return;
        }
        if (view.getId() == R.id.tvSavePhoto) {
            onSavePhotoListener.onPhotoSave();
        } else if (view.getId() == R.id.tvSaveShare) {
            onSavePhotoListener.onPhotoShare();
        }
        // Cancel reaches here with no callback, so every click made while a listener is set closes
        // the popup.
        dismiss();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Binding must come before the listeners below are set, since the fields are null until
        // then.
        ButterKnife.bind(this);

        tvSavePhoto.setOnClickListener(this);
        tvSaveShare.setOnClickListener(this);
        tvSaveCancel.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.savephoto;
    }

    public interface OnSavePhotoListener {
        void onPhotoSave();
        void onPhotoShare();
    }
}
