/*
 * Bottom sheet with two source actions, capture and pick. The type field sets their labels and is
 * passed back with each choice; it is expected to be CUSTOMER_PIC, CUSTOMER_VIDEO or CUSTOMER_DOC.
 * setType can be called before or after the content is built: setPhoto skips text views that are
 * still null, and initPopupContent applies the labels again once the views are found. Tapping
 * either row passes type to OnOpenFileListener and closes the sheet. Cancel closes it with no
 * callback.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.first.idphoto.R;

public class OpenFileView  extends BottomPopupView implements View.OnClickListener {
    public static final int CUSTOMER_PIC = 1000;
    public static final int CUSTOMER_VIDEO = 1001;
    public static final int CUSTOMER_DOC = 1002;//选取本地文件

    /**
     * Defaults to 1, which matches none of the three constants, so until setType is called the
     * labels come from the fallback branches in setPhoto.
     */
    private int type = 1;
    private RelativeLayout rlTakePhoto;
    private RelativeLayout rlSelectPhoto;
    private TextView tvCancel;
    private TextView tvTakePhoto;
    private TextView tvSelectPhoto;

    private OnOpenFileListener onOpenFileListener;
    private Handler handler = new Handler();

    public void setType(int type) {
        this.type = type;
        setPhoto();
    }


    public void setOnOPenFileListener(OnOpenFileListener onOpenFileListener){
        this.onOpenFileListener = onOpenFileListener;
    }


    public OpenFileView(Context context) {
        super(context);
    }

    private void assignViews(){
        rlTakePhoto = (RelativeLayout)findViewById(R.id.rlTakePhoto);
        rlSelectPhoto = (RelativeLayout)findViewById(R.id.rlSelectPhoto);
        tvCancel = (TextView)findViewById(R.id.tvCancel);
        tvTakePhoto = (TextView)findViewById(R.id.tvTakePhoto);
        tvSelectPhoto = (TextView)findViewById(R.id.tvSelectPhoto);
        setPhoto();
    }

    private void setPhoto() {
        // The views are null until initPopupContent runs, so an early setType only stores the type
        // and the labels are set later by assignViews.
        if (tvTakePhoto != null) {
            // Example: CUSTOMER_VIDEO gives tvTakePhoto the second label and, since it is not
            // CUSTOMER_DOC, gives tvSelectPhoto the album label; only CUSTOMER_DOC switches
            // tvSelectPhoto to the local-file label.
            tvTakePhoto.setText(type == CUSTOMER_PIC ? "拍照" : (type == CUSTOMER_VIDEO ? "录像" : "选择笔记"));
        }
        if (tvSelectPhoto != null) {
            tvSelectPhoto.setText(type != CUSTOMER_DOC ? "从相册选择" : "从本地选择");
        }
    }

    private void setListener(){
        rlTakePhoto.setOnClickListener(this);
        rlSelectPhoto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvCancel){
            dismiss();
        }
        // Without a listener, row taps do nothing and the sheet stays open; cancel has already
        // been handled above, so it still closes.
        if(onOpenFileListener == null){return;}

        if(v.getId() == R.id.rlTakePhoto){
            onOpenFileListener.onTakePhoto(type);
        }else if(v.getId() == R.id.rlSelectPhoto){
            onOpenFileListener.onSelectPhoto(type);
        }
        // Runs after either row's callback, so the sheet closes once the listener has been told of
        // the choice.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.openfile_view;
    }



    public interface OnOpenFileListener{
        /**
         * Both callbacks receive the type that is current at the moment of the tap.
         */
        void onTakePhoto(int type);
        void onSelectPhoto(int type);
    }
}
