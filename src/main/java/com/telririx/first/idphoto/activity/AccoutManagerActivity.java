/*
 * Shows the signed-in user's account page (avatar, nickname and bound mobile number), all read
 * from the shared UserContact.userBean, and opens the binding screen when the mobile row is
 * tapped. initDatas fills avatar and nickname, while ResumeDatas rewrites the mobile text each
 * time it runs, so a number bound on the binding screen can appear. With a null userBean nothing
 * is filled and the layout's defaults remain.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zenmelin.base.util.StringUtils;
import com.telririx.first.idphoto.R;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.UserContact;

public class AccoutManagerActivity extends IdphotoBaseActivity {
    private ImageView ivAvatar;
    private TextView tvAvatar;
    private TextView tvNickTitle;
    private TextView tvNickName;
    private RelativeLayout rlMobile;
    private TextView tvMobileTitle;
    private TextView tvMobile;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_accout_manager);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvAvatar = (TextView) findViewById(R.id.tvAvatar);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvNickTitle = (TextView) findViewById(R.id.tvNickTitle);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        rlMobile = (RelativeLayout)findViewById(R.id.rlMobile);
        tvMobileTitle = (TextView)findViewById(R.id.tvMobileTitle);
        tvMobile = (TextView)findViewById(R.id.tvMobile);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_account));
        // The avatar loads only when an image URL exists. Corners are rounded with a 20 dp radius,
        // and the sign-in icon shows while loading and on failure.
        if (UserContact.userBean != null) {
            if (UserContact.userBean.getUserInfo() != null &&
                    !StringUtils.isEmpty(UserContact.userBean.getUserInfo().getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(this, 20));
                RequestOptions options = new RequestOptions();
                options = RequestOptions.bitmapTransform(roundedCorners).error(R.mipmap.icon_sign_in).placeholder(R.mipmap.icon_sign_in);
                Glide.with(this).load(UserContact.userBean.getUserInfo().getImgUrl()).apply(options).into(ivAvatar);
            }
            // An empty nickname is skipped, so the layout's text stays.
            if (!StringUtils.isEmpty(UserContact.userBean.getNickname())) {
                tvNickName.setText(UserContact.userBean.getNickname());
            }
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvAvatar);
        setFakeBoldText(tvNickTitle);
        setFakeBoldText(tvMobileTitle);
    }

    @Override
    public void ResumeDatas() {
        if(UserContact.userBean!=null){
            // A missing binding or an empty number shows a fixed not-bound label instead of a
            // number.
            if (UserContact.userBean.getUserBinding()!=null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())){
                tvMobile.setText(UserContact.userBean.getUserBinding().getMobile());
            }else{
                tvMobile.setText("未绑定");
            }
        }
    }

    @Override
    public void setListener() {
        rlMobile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rlMobile){
            // Taps are ignored without a user. skip is always false here, and the current number
            // is passed only when one is bound, so an unbound account opens the binding screen
            // with no mobile extra.
            if(UserContact.userBean==null)return;
            intent = new Intent(this,BindingActivity.class);
            intent.putExtra("skip",false);
            if (UserContact.userBean.getUserBinding()!=null &&
                    !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())){
                intent.putExtra("mobile",UserContact.userBean.getUserBinding().getMobile());
            }
            Jump(intent);
        }
    }
}
