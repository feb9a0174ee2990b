/*
 * A centered XPopup dialog that offers to go to a mini program or continue saving or sharing.
 * setPhoto fills the texts and runs both from setType and once the views are found in
 * initPopupContent, so the type may be set before or after the popup is built. Either button calls
 * the listener, then dismisses the popup.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.first.idphoto.R;
import com.telririx.lib.utils.SharedUtils;

public class MiniLanuchView extends CenterPopupView implements View.OnClickListener {

    private Handler handler = new Handler();

    private TextView tvconfirm, tvcancle, tvtitle;
    private TextView tvName;
    private TextView tvDesc;

    private OnMiniLanchListener onMiniLanchListener;
    /**
     * A value of 1 selects the save wording; any other value selects the share wording.
     */
    private int miniType = 0;

    public void setType(int type) {
        miniType = type;
        setPhoto();
    }

    /**
     * The null checks cover calls to setType made before initPopupContent has found the views; the
     * name and description come from SharedUtils.
     */
    private void setPhoto() {
        if (tvtitle != null) {
            tvtitle.setText(miniType == 1 ? "前往小程序保存" : "前往小程序分享");
        }
        if (tvcancle != null) {
            tvcancle.setText(miniType == 1 ? "继续保存" : "继续分享");
        }
        if (tvName != null) {
            tvName.setText(SharedUtils.getMpName(getContext()));
        }
        if (tvDesc != null) {
            tvDesc.setText(SharedUtils.getMpDesc(getContext()));
        }
    }

    public void setOnMiniLanchListener(OnMiniLanchListener onMiniLanchListener) {
        this.onMiniLanchListener = onMiniLanchListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.mini_launch_view;
    }

    private void assignViews() {
        tvconfirm = findViewById(R.id.btnMiniLanuch);
        tvcancle = findViewById(R.id.btnContins);
        tvtitle = findViewById(R.id.miniTitle);
        tvName = findViewById(R.id.miniName);
        tvDesc = findViewById(R.id.tvDesc);
        setPhoto();
    }

    private void setListener() {
        // Runs after assignViews and dereferences both buttons without null checks.
        tvconfirm.setOnClickListener(this);
        tvcancle.setOnClickListener(this);
    }


    public MiniLanuchView(Context context) {
        super(context);
    }

    public void dismissView() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a listener the method returns before dismiss, so a tap leaves the popup open.
        if (onMiniLanchListener == null)
            return;
        if (v.getId() == R.id.btnMiniLanuch) { //前往小程序
            onMiniLanchListener.onGoMiniProject();
        } else if (v.getId() == R.id.btnContins) { //继续保存或分享
            onMiniLanchListener.onContins();
        }
        // The popup closes after either callback.
        dismiss();
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }

    public interface OnMiniLanchListener {
        void onGoMiniProject();

        void onContins();
    }
}
