/*
 * Drives the "my" tab: a user header (avatar, nickname, phone) and entries for account, orders,
 * customer service, feedback and settings. The BaseFragment hooks depend on each other:
 * setContentView picks the layout, initViews finds the widgets, initDatas sets logged-out defaults
 * and the avatar radius, setListener routes every entry to onClick, and ResumeDatas repaints the
 * header. Login state is read from the static UserContact.userBean at each click and repaint,
 * never kept here.
 */
package com.telririx.first.idphoto.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zenmelin.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.activity.AccoutManagerActivity;
import com.telririx.first.idphoto.activity.CustomerOnlineActivity;
import com.telririx.first.idphoto.activity.FeedbackActivity;
import com.telririx.first.idphoto.activity.MyOrderActivity;
import com.telririx.first.idphoto.activity.QuickLoginActivity;
import com.telririx.first.idphoto.activity.SettingActivity;
import com.telririx.first.idphoto.view.TopHeaderView;
import com.telririx.lib.fragment.BaseFragment;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.UserContact;

public class MyFragment extends BaseFragment {
    private TopHeaderView topHeader;
    private RelativeLayout rlUserInfo;
    private ImageView ivAvatar;
    private TextView tvNickName, tvMobile, tvAccount, tvOrder, tvCustomer, tvFeedback, tvSetting;
    /**
     * Avatar corner radius in pixels, set in initDatas; ResumeDatas reads it, so a repaint before
     * initDatas would round with 0.
     */
    private int dp30;

    @Override
    public void onClick(View v) {
        // Orders, customer service and settings open with no login check; account and feedback
        // show the login dialog when logged out; the header goes to the login screen without a
        // dialog.
        switch (v.getId()) {
            case R.id.rlUserInfo:
                if (UserContact.userBean == null) {
                    Jump(QuickLoginActivity.class);
                } else {
                    Jump(AccoutManagerActivity.class);
                }
                break;

            case R.id.tvAccount:
                if (UserContact.userBean == null) {
                    login();
                } else {
                    Jump(AccoutManagerActivity.class);
                }
                break;
            case R.id.tvOrder:
                Jump(MyOrderActivity.class);
                break;
            case R.id.tvCustomer:
                Jump(CustomerOnlineActivity.class);
                break;
            case R.id.tvFeedback:
                if (UserContact.userBean == null) {
                    login();
                } else {
                    Jump(FeedbackActivity.class);
                }
                break;
            case R.id.tvSetting:
                Jump(SettingActivity.class);
                break;
        }
    }

    @Override
    public void setContentView() {
        // Only assigns the inherited layout field; widgets are looked up later in initViews.
        layout = R.layout.fragment_my;
    }

    @Override
    public void initViews() {
        // Every widget field is null until this runs, so initDatas, setListener and ResumeDatas
        // must come after it.
        topHeader = view.findViewById(R.id.topHeader);
        rlUserInfo = view.findViewById(R.id.rlUserInfo);
        ivAvatar = view.findViewById(R.id.ivAvatar);
        tvNickName = view.findViewById(R.id.tvNickName);
        tvMobile = view.findViewById(R.id.tvMobile);
        tvAccount = view.findViewById(R.id.tvAccount);
        tvOrder = view.findViewById(R.id.tvOrder);
        tvCustomer = view.findViewById(R.id.tvCustomer);
        tvFeedback = view.findViewById(R.id.tvFeedback);
        tvSetting = view.findViewById(R.id.tvSetting);
    }

    @Override
    public void initDatas() {
        topHeader.setBack(View.GONE);
        topHeader.setTitle(getString(R.string.title_my));
        // Logged-out caption; ResumeDatas replaces it with the nickname or with a different
        // sign-in caption.
        tvNickName.setText("点击登录");
        setFakeBoldText(tvNickName);
        setFakeBoldText(tvAccount);
        setFakeBoldText(tvOrder);
        setFakeBoldText(tvCustomer);
        setFakeBoldText(tvFeedback);
        setFakeBoldText(tvSetting);
        tvMobile.setVisibility(View.GONE);
        // The float result is truncated to int; for example, 30dp at density 3.0 gives 90px.
        dp30 = (int) DisplayUtils.dp2px(getActivity(), 30);
    }

    @Override
    public void setListener() {
        rlUserInfo.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvCustomer.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
    }

    @Override
    public void setDatas() {

    }

    /**
     * Rebuilds the header from the static user bean on every call, so changes to the bean show up
     * the next time it runs.
     */
    @Override
    public void ResumeDatas() {
        if (UserContact.userBean != null) {
            // With no non-empty URL, no load starts and the ImageView keeps whatever image it
            // showed before.
            if (UserContact.userBean.getUserInfo().getImgUrl() != null && !StringUtils.isEmpty(UserContact.userBean.getUserInfo().getImgUrl())) {
                RoundedCorners roundedCorners = new RoundedCorners(dp30);
                RequestOptions options = new RequestOptions();
                // The sign-in icon shows while loading and also replaces a failed load.
                options = RequestOptions.bitmapTransform(roundedCorners)
                        .error(R.mipmap.icon_sign_in)
                        .placeholder(R.mipmap.icon_sign_in);

                Glide.with(getActivity()).load(UserContact.userBean.getUserInfo().getImgUrl()).apply(options).into(ivAvatar);
            }

            // An empty nickname leaves the earlier caption in place, which may still be the
            // logged-out text.
            if (!StringUtils.isEmpty(UserContact.userBean.getNickname())) {
                tvNickName.setText(UserContact.userBean.getNickname());
            }
            tvMobile.setVisibility(View.VISIBLE);
            // A missing binding and an empty mobile both fall back to the "no phone bound"
            // caption.
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())) {
                tvMobile.setText(UserContact.userBean.getUserBinding().getMobile());
            } else {
                tvMobile.setText("未绑定手机");
            }
        } else {
            // Resets all three header parts, so a logout clears what an earlier logged-in pass
            // showed.
            ivAvatar.setImageResource(R.mipmap.icon_sign_in);
            tvNickName.setText("登录 / 注册");
            tvMobile.setVisibility(View.GONE);
        }
    }

    /**
     * Only confirm navigates, to the quick-login screen; cancel does nothing. onClick calls this
     * for account and feedback when no user is set.
     */
    public void login() {
        new XPopup.Builder(getActivity()).asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Jump(QuickLoginActivity.class);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false
        ).show();

    }
}
