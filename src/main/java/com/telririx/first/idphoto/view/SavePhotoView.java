/*
 * Bottom sheet with save, share and cancel entries that reports the choice through
 * OnSavePhotoListener. The views are found and wired in onCreate. A save or share tap fires its
 * callback and then closes the sheet.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.first.idphoto.R;

public class SavePhotoView  extends BottomPopupView implements View.OnClickListener {
    private TextView tvSaveTitle;
    private TextView tvSavePhoto;
    private TextView tvSaveShare;
    private TextView tvSaveCancel;

    private OnSavePhotoListener onSavePhotoListener;

    public void setOnSavePhotoListener(OnSavePhotoListener onSavePhotoListener) {
        this.onSavePhotoListener = onSavePhotoListener;
    }

    public SavePhotoView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvSaveTitle = (TextView)findViewById(R.id.tvSaveTitle);
        tvSavePhoto = (TextView)findViewById(R.id.tvSavePhoto);
        tvSaveShare = (TextView)findViewById(R.id.tvSaveShare);
        tvSaveCancel = (TextView)findViewById(R.id.tvSaveCancel);

        tvSavePhoto.setOnClickListener(this);
        tvSaveShare.setOnClickListener(this);
        tvSaveCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This check comes first, so without a listener no tap closes the sheet, cancel included.
        if(onSavePhotoListener == null){return;}
        if(v.getId() == R.id.tvSavePhoto){
            onSavePhotoListener.onPhotoSave();
        }else if(v.getId() == R.id.tvSaveShare){
            onSavePhotoListener.onPhotoShare();
        }
        // Cancel matches neither branch, so a cancel tap only closes the sheet.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.savephoto_view;
    }

    public interface OnSavePhotoListener{
        void onPhotoSave();
        void onPhotoShare();
    }
}
