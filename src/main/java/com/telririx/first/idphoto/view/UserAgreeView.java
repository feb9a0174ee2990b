/*
 * Centered agreement dialog with a bold title and four tappable text views: protocol, privacy,
 * agree and decline. onCreate finds and wires them, and each tap is routed by view id to the
 * matching OnUserAgreeListener method.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.first.idphoto.R;

public class UserAgreeView  extends CenterPopupView implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvProtocol;
    private TextView tvPrivacy;
    private TextView tvAgreement;
    private TextView tvAgreeNo;
    private OnUserAgreeListener onUserAgreeListener;

    public void setOnUserAgreeListener(OnUserAgreeListener onUserAgreeListener) {
        this.onUserAgreeListener = onUserAgreeListener;
    }

    public UserAgreeView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvProtocol = (TextView)findViewById(R.id.tvProtocol);
        tvPrivacy = (TextView)findViewById(R.id.tvPrivacy);
        tvAgreement = (TextView)findViewById(R.id.tvAgreement);
        tvAgreeNo = (TextView)findViewById(R.id.tvAgreeNo);

        // Makes the title bold through its paint rather than by switching to a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);

        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored.
        if(onUserAgreeListener == null){return;}
        // No case calls dismiss, so this class never closes the dialog on a tap, not even on agree
        // or decline.
        switch (v.getId()){
            case R.id.tvAgreeNo:
                onUserAgreeListener.onAgreeNo();
                break;
            case R.id.tvAgreement:
                onUserAgreeListener.onAgree();
                break;
            case R.id.tvPrivacy:
                onUserAgreeListener.onPrivacy();
                break;
            case R.id.tvProtocol:
                onUserAgreeListener.onProtocol();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.user_agree_view;
    }

    public interface OnUserAgreeListener{
        void onProtocol();
        void onPrivacy();
        void onAgree();
        void onAgreeNo();
    }
}
