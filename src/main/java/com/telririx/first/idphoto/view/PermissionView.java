/*
 * Centered dialog that asks the user to grant a permission, showing a title, an icon, a permission
 * name and a description. setData stores these and calls setView, which writes them only into
 * views that already exist. initPopupContent looks the views up and calls setView again, so data
 * given before or after the popup is built both reach the screen. A yes or no tap is reported to
 * OnPermissionListener and the dialog closes.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.first.idphoto.R;

public class PermissionView extends CenterPopupView implements View.OnClickListener {
    private OnPermissionListener onPermissionListener;
    private String title;
    private int iconRes;
    private String permissionName;
    private String permissionDesc;

    private TextView tvTitle;
    private ImageView ivIcon;
    private TextView tvPermissionName;
    private TextView tvPermissioDesc;
    private TextView tvYes;
    private TextView tvNo;

    public void setOnPermissionListener(OnPermissionListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
    }

    public PermissionView(Context context) {
        super(context);
    }


    @Override
    public void onClick(View v) {
        // With no listener set, taps on either button are ignored and the dialog stays open.
        if(onPermissionListener == null){return;}
        if(v.getId() == R.id.tvYes){
            onPermissionListener.onAgreeYes();
        }else if(v.getId() == R.id.tvNo){
            onPermissionListener.onAgressNo();
        }
        // Only tvYes and tvNo register this listener, so any tap that gets here has already fired
        // one of the two callbacks.
        dismiss();
    }
    /**
     * name goes to permissionName and desc to permissionDesc. A null or empty string, or an
     * iconRes of 0 or less, leaves that view's current content as it is.
     */
    public void setData(String title,int iconRes,String name,String desc){
        this.title = title;
        this.iconRes = iconRes;
        this.permissionDesc = desc;
        this.permissionName = name;
        setView();
    }
    private void setView(){
        if(! TextUtils.isEmpty(title)){
            if(tvTitle != null){
                tvTitle.setText(title);
            }
        }
        if(! TextUtils.isEmpty(permissionName)){
            if(tvPermissionName != null){
                tvPermissionName.setText(permissionName);
            }
        }
        if(! TextUtils.isEmpty(permissionDesc)){
            if(tvPermissioDesc != null){
                tvPermissioDesc.setText(permissionDesc);
            }
        }
        // iconRes defaults to 0, and valid resource ids are positive, so 0 means no icon has been
        // given.
        if(iconRes > 0){
            if(ivIcon != null){
                ivIcon.setImageResource(iconRes);
            }
        }
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        // Applies any values that setData stored before the views were found.
        setView();
        setListener();
    }

    private void assignViews(){
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivIcon = (ImageView)findViewById(R.id.ivIcon);
        tvPermissionName = (TextView)findViewById(R.id.tvPermissionName);
        tvPermissioDesc = (TextView)findViewById(R.id.tvPermissioDesc);
        tvYes = (TextView)findViewById(R.id.tvYes);
        tvNo = (TextView)findViewById(R.id.tvNo);
    }

    private void setListener(){
        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.permission_view;
    }


    public interface OnPermissionListener{
        void onAgreeYes();
        void onAgressNo();
    }
}
