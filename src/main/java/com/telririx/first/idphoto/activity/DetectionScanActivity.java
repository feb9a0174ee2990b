/*
 * Shows a chosen photo under a sweeping scan bar and a progress ring while a background pipeline
 * turns it into an ID photo. The pipeline runs in a fixed order: face analysis, then people
 * matting, then cropping to the template size taken from DaoManager, with each stage's result
 * arriving through an OnFaceListener callback. Intermediate files are written under per-stage
 * PathConfig folders, all named with one random idphotoName. The main-thread handler drives the
 * progress, the repeating sweep and the failure display. Worker threads publish their finished
 * bitmap through idphotoBitmap and the volatile isHandleSuccess flag, which the sweep loop polls
 * to show the result and enable the edit button.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.utils.FileIdphotoUtils;
import com.telririx.first.idphoto.view.CameraProgressView;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * @Description:识别扫描界面
 */
public class DetectionScanActivity extends BaseActivity implements OnFaceListener {

    private CameraProgressView   cameraProgress;
    private ImageView            ivCameraScan, ivPhoto;
    /**
     * Largest on-screen size for the photo, in pixels. It is set in initDatas and used by both
     * setPhoto and setCropPhoto.
     */
    private int                  MaxWidth;
    private int                  MaxHeight;
    private View                 viewStatus;
    private DaoManager           daoManager;
    private Idphoto              idphoto;
    private long                 id; // 模板id
    private String               photoPath; // 照片路径
    private String               idphotoName; // 证件照名称，不带后缀
    private TextView             tvHandleResult; // 处理结果
    /**
     * A single field reused for every toast message built in loadPhoto; each use creates a new
     * Message before sending.
     */
    private Message              msg;
    private RelativeLayout       rlPhoto; // 证件照父容器
    private Bitmap               idphotoBitmap; // 证件照
    private MLFace               face;          // 人脸信息
    private TextView             tvWatter, tvWatterBG;
    private float                cutScale;
    private PhotoProcessing      photoProcessing;
    private ImageButton          ibtnClose;
    private int                  progress     = 0;
    private Animation            translateAnimation;
    private boolean              isStopAnim   = false;
    /**
     * Written by a worker thread in onPeopleCrop and read on the main thread by the SCANING loop
     * and by back(), so it is volatile.
     */
    private volatile boolean     isHandleSuccess   = false;
    /**
     * On-screen height of the photo from setPhoto. It scales the sweep duration so a shorter photo
     * gets a faster sweep.
     */
    private int                  showHeight;
    private final static int     PROGRESS     = 20001; // 进度
    private final static int     SCANING      = 20002; // 扫描效果
    private final static int     BACK         = 20003; // 返回
    private final static int     SACN_FAIL    = 20004; // 处理失败
    private final static int     SACN_STOP    = 20005; // 结束扫描效果
    /**
     * Bound to the main looper so the posts from worker threads (SACN_FAIL) and the delayed
     * self-posts all touch views on the UI thread.
     */
    private Handler              handler      = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:
                    // Adds 2 every 80 ms while progress is at most 102. Starting from 0, it
                    // reposts 52 times, stops at 104, and takes about 4.2 s.
                    if (progress <= 100 + 2) {
                        progress += 2;
                        cameraProgress.setProgress(progress);
                        sendEmptyMessageDelayed(PROGRESS, 80);
                    }
                    break;
                case SCANING:
                    // Each sweep cycle first checks whether the crop has been written. If so, it
                    // swaps in the final bitmap, enables the button and ends the sweep.
                    if(isHandleSuccess){
                        setCropPhoto(idphotoBitmap);
                        isStopAnim = true;
                        tvHandleResult.setEnabled(true);
                        tvHandleResult.setText("去编辑");
                        sendEmptyMessage(SACN_STOP);
                    }
                    // While not stopped, it restarts the bar animation and reschedules itself
                    // after one sweep's duration, so the animation repeats until success, failure
                    // or destroy.
                    if (!isStopAnim) {
                        animationTopToBottom();
                        // Same formula as the animation duration in setPhoto. Example: showHeight
                        // 1333 and MaxHeight 1500 give 2221 ms.
                        sendEmptyMessageDelayed(SCANING, showHeight * 2500 / MaxHeight);
                    }
                    break;
                case SACN_STOP:
                    // Forcing progress to 100 here means a later back() press leaves without the
                    // confirm dialog.
                    progress = 100;
                    isStopAnim = true;
                    ivCameraScan.clearAnimation();
                    ivCameraScan.setVisibility(View.GONE);
                    tvWatter.setVisibility(View.VISIBLE);
                    tvWatterBG.setVisibility(View.VISIBLE);
                    break;
                case BACK:
                    back();
                    break;
                case SACN_FAIL:
                    // Marks the ring as failed and then ends the sweep 200 ms later through
                    // SACN_STOP.
                    progress = 100;
                    cameraProgress.setStatus(false);
                    tvHandleResult.setText("处理失败");
                    sendEmptyMessageDelayed(SACN_STOP, 200);
                    break;
                // Toast with the text carried in msg.obj; loadPhoto uses it for an unreadable
                // photo.
                case 1001:
                    ToastUtils.show(DetectionScanActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnClose: // 关闭
                back();
                break;
            case R.id.tvHandleResult: // 处理结果
                // Passes the template id, the source photo path and the generated idphotoName so
                // the editor can find the files written under PathConfig.
                intent = new Intent(this, IdphotoEditActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("photoPath", photoPath);
                intent.putExtra("idphotoName", idphotoName);
                Jump(intent);
                finish();
                break;
        }
    }

    private void back() {
        Log.e("sanceback: ",progress+"");
        // Leaves at once unless processing succeeded and progress has gone past 100. Only in that
        // case does it ask for confirmation before discarding the result.
        if(progress<=100||isHandleSuccess==false){
            goback();
            return;
        }
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒", "您确定要放弃当前操作吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                goback();
                            }
                        })
                .show();

    }

    /**
     * Passes each of the five working folders to FileIdphotoUtils.deleteFile with true and ignores
     * any exception, so the screen still closes.
     */
    public void goback() {
        try {
            FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
        } catch (Exception e) {

        }
        finish();
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_detection_scan);
    }


    @Override
    public void initViews() {
        cameraProgress = findViewById(R.id.cameraProgress);
        ivCameraScan = findViewById(R.id.ivCameraScan);
        viewStatus = findViewById(R.id.viewStatus);
        ivPhoto = findViewById(R.id.ivPhoto);
        ibtnClose = findViewById(R.id.ibtnClose);
        tvHandleResult = findViewById(R.id.tvHandleResult);
        rlPhoto = findViewById(R.id.rlPhoto);
        tvWatter = findViewById(R.id.tvWatter);
        tvWatterBG = findViewById(R.id.tvWatterBg);
        tvWatter.setVisibility(View.GONE);
        tvWatterBG.setVisibility(View.GONE);
    }

    @Override
    public void initDatas() {
        id = getIntent().getLongExtra("id", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        setStautsHeight(viewStatus);
        // 20 dp is taken from each side of the screen width. The same 20 dp comes back as the side
        // margin in setCropPhoto.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 40);
        // The screen height minus 198 dp of surrounding chrome and the status bar.
        MaxHeight = BaseApplication.height - (int) DisplayUtils.dp2px(this, 198) -
                XPopupUtils.getStatusBarHeight();
        daoManager = DaoManager.getInstance(this);
        // Must run before any pipeline callback, because every written file name uses idphotoName
        // and the PathConfig folders it assigns.
        setPhotoPath();
        photoProcessing = PhotoProcessing.getInstance(this);
        tvHandleResult.setEnabled(false);
        tvHandleResult.setText("处理中...");
        // The template can be absent. setCropPhoto then falls back to the full Max area, while
        // setMatting's crop throws and fails the scan.
        idphoto = daoManager.getIdphoto(id);
        if (idphoto != null) {
            cutScale = (idphoto.getPHeight() * 1.0f / (idphoto.getPWidth() * 1.0f));
        }
    }

    private void setPhotoPath() {
        // A fresh key per visit, used as the shared base name for the face JSON and the three PNG
        // outputs.
        idphotoName = KeyUtils.getKey();
        // These PathConfig fields are static and overwritten here. goback() later deletes exactly
        // these folders.
        PathConfig.mattingOriginalPath = BaseApplication.AppPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath))
            FileUtils.makeFolders(PathConfig.mattingOriginalPath);
        PathConfig.mattingPath = BaseApplication.AppPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingPath))
            FileUtils.makeFolders(PathConfig.mattingPath);
        PathConfig.mattingWatermarkPath = BaseApplication.AppPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath))
            FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
        PathConfig.facePath = BaseApplication.AppPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath))
            FileUtils.makeFolders(PathConfig.facePath);
    }

    private void loadPhoto() {
        if (StringUtils.isEmpty(photoPath))
            return;
        // A missing file or an undecodable bitmap each posts a toast after 200 ms and returns. In
        // that case no animation or analysis starts.
        if (!FileUtils.isFileExist((photoPath))) {
            msg = new Message();
            msg.what = 1001;
            msg.obj = "照片已损坏!";
            handler.sendMessageDelayed(msg, 200);
            return;
        }
        try {
            // The decode is bounded by the screen size, and every later stage works on this
            // bitmap.
            idphotoBitmap = ImageUtils.loadBitmap(photoPath, BaseApplication.width,
                    BaseApplication.height);
            if (idphotoBitmap == null) {
                msg = new Message();
                msg.what = 1001;
                msg.obj = "照片已损坏!";
                handler.sendMessageDelayed(msg, 200);
                return;
            }
        } catch (Exception e) {
            msg = new Message();
            msg.what = 1001;
            msg.obj = "照片已损坏!";
            handler.sendMessageDelayed(msg, 200);
            return;
        }
        setPhoto(idphotoBitmap);
    }

    private void setPhoto(Bitmap bitmap) {
        if (bitmap == null)
            return;
        int width = MaxWidth;
        // Fits the photo to MaxWidth, then to MaxHeight if it is too tall. Example: with Max
        // 1000×1500 and a 1000×3000 bitmap, the height becomes 1500, the width 500 and left 250,
        // which centers the photo.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        if (height > MaxHeight) {
            height = MaxHeight;
            width = bitmap.getWidth() * height / bitmap.getHeight();
        }
        showHeight = height;
        int left = 0;
        if (MaxWidth != width)
            left = (MaxWidth - width) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins(left, 0, left, 0);
        // The scan bar keeps a 496:209 aspect at the photo width. The equal negative top margin
        // (about 421 px at width 1000) parks it just above the photo.
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(width, width * 209 / 496);
        cameraParams.setMargins(left, 0 - width * 209 / 496, left, 0);
        ivCameraScan.setLayoutParams(cameraParams);
        ivPhoto.setLayoutParams(layoutParams);
        ivPhoto.setImageBitmap(bitmap);
        // The animation is built in setDatas, which calls loadPhoto, so it already exists when
        // this runs.
        translateAnimation.setDuration(showHeight * 2500 / MaxHeight);
        // The ring starts 200 ms after the sweep, which starts immediately.
        handler.sendEmptyMessageDelayed(PROGRESS, 200);
        handler.sendEmptyMessage(SCANING);
        // Starts the pipeline; the results arrive in onFaceAnalyzer.
        photoProcessing.analyzerFace(idphotoBitmap);
    }

    @Override
    public void setDatas() {
        // Moves the bar downward by 1.1 times its parent's height, so it ends past the bottom
        // edge. The 2000 ms is replaced in setPhoto.
        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.1f);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(2000);
        //设置动画结束后保留结束状态
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        loadPhoto();
    }

    private void animationTopToBottom() {
        ivCameraScan.startAnimation(translateAnimation);
    }


    @Override
    public void setListener() {
        ibtnClose.setOnClickListener(this);
        tvHandleResult.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, and it goes through back() so the confirm rule
        // applies. Repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sweep and the ring, which otherwise repost themselves after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFaceAnalyzer(final List<MLFace> faces, boolean success, String errorMessage) {

        if (success) {
            if (faces != null) {
                // More than one face fails the scan. Otherwise the first face is kept for the
                // later crop.
                if (faces.size() > 1) {
                    hanldeScanFail(getString(R.string.over_face));
                    handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
                } else {
                    // File writing and the matting request run off the UI thread. Any exception is
                    // swallowed, so the scan is not marked failed here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                face = faces.get(0);
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                // The face is stored as JSON under the shared name, replacing any
                                // earlier file.
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json", new Gson().toJson(face), false);
                                if (idphotoBitmap != null) {
                                    photoProcessing.mattingPeople(idphotoBitmap);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }).start();

                }
            } else {
                // A null face list is shown as no face detected.
                hanldeScanFail(getString(R.string.no_face));
                handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
            }

        } else {
            Log.e("onFaceAnalyzer21: ",errorMessage);
            hanldeScanFail(errorMessage);
            handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
        }
    }

    private void hanldeScanFail(String content) {
        // A blocking dialog that cannot be dismissed by back or outside taps. Confirming routes
        // through back(), which cleans up and closes.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, content,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                back();
                            }
                        }, true)
                .show();
    }

    @Override
    public void onPeopleMatting(MLImageSegmentation image, boolean success, String errorMessage) {
        // Only a non-null foreground bitmap moves on to cropping. A failed call, a null result and
        // a null foreground each show a dialog and fail the ring 500 ms later.
        if (success) {
            if (image != null) {
                if (image.getForeground() != null) {
                    setMatting(image.getForeground());
                } else {
                    hanldeScanFail(getString(R.string.fail_matting));
                    Log.e("onPeopleMatting1: ","");
                    handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
                }
            } else {
                hanldeScanFail(getString(R.string.fail_matting));
                Log.e("onPeopleMatting2: ","");
                handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
            }
        } else {
            Log.e("onPeopleMatting3: ",errorMessage);
            hanldeScanFail(errorMessage);
            handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
        }

    }

    int mattingCount = 0;

    private void setMatting(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // idphotoBitmap now holds the matted foreground until onPeopleCrop replaces
                    // it.
                    idphotoBitmap = bitmap;
                    if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingOriginalPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingOriginalPath + idphotoName + ".png", idphotoBitmap);
                    // The crop needs the face stored in onFaceAnalyzer and the template's pixel
                    // size. If the template is missing, this throws and the scan fails.
                    photoProcessing.cropBitmap(idphotoBitmap, face, idphoto.getPWidth(),
                            idphoto.getPHeight(), getString(R.string.watermark), false);
                } catch (Exception e) {
                    handler.sendEmptyMessage(SACN_FAIL);
                }

            }
        }).start();
    }

    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap wBitmap, int width, int height,
                             int offsetH, int offsetS, boolean success, String errorMessage) {
        if (success) {
            if (bitmap != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The displayed result prefers the watermarked bitmap when the crop
                            // produced one.
                            idphotoBitmap = wBitmap == null ? bitmap : wBitmap;
                            if (FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingPath + idphotoName + ".png");
                            }
                            if (FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
                            }
                            boolean written = ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", bitmap);
                            if (wBitmap != null) {
                                written = ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", wBitmap) && written;
                            }
                            // Set only after both files are written. The SCANING handler checks it
                            // to show the result and enable the button; a failed write fails the scan.
                            isHandleSuccess = written;
                            if (!written) {
                                handler.sendEmptyMessage(SACN_FAIL);
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(SACN_FAIL);
                        }
                    }
                }).start();

            } else {
                hanldeScanFail(getString(R.string.fail_matting));
                Log.e("onPeopleCrop: 1","");
                handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
            }
        } else {
            hanldeScanFail(errorMessage);
            Log.e("onPeopleCrop: 2",errorMessage);
            handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
        }

    }


    @Override
    public void onAppropriate(boolean appropriate) {
        if (!appropriate) {
            // A photo judged unsuitable fails the scan the same way as the other pipeline errors.
            hanldeScanFail(getString(R.string.appropriate_fail));
            handler.sendEmptyMessageDelayed(SACN_FAIL, 500);
        }
    }

    private void setCropPhoto(Bitmap bitmap) {
        // The frame takes the template's aspect ratio within the Max area. Example: with Max
        // 1000×1200 and a 295×413 template, 1400 is too tall, so the frame becomes 857×1200 with
        // left 71 px plus 20 dp.
        int width = MaxWidth;
        int height = MaxHeight;
        if (idphoto != null) {
            height = width * idphoto.getPHeight() / idphoto.getPWidth();
            if (height > MaxHeight) {
                height = MaxHeight;
                width = height * idphoto.getPWidth() / idphoto.getPHeight();
            }
            int left = 0;
            if (MaxWidth != width)
                left = (MaxWidth - width) / 2;
            // Adds back the 20 dp side inset removed from MaxWidth in initDatas.
            left += (int) DisplayUtils.dp2px(this, 20);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.setMargins(left, (int) DisplayUtils.dp2px(this, 20), left, (int) DisplayUtils.dp2px(this, 10));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlPhoto.setLayoutParams(layoutParams);
        }
        int wid = width;
        // Fits the result bitmap inside the frame, then bottom-aligns and horizontally centers it.
        int hei = bitmap.getHeight() * wid / bitmap.getWidth();
        if (hei > height) {
            hei = height;
            wid = bitmap.getWidth() * hei / bitmap.getHeight();
        }
        int left = 0;
        if (width != wid)
            left = (width - wid) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wid, hei);
        layoutParams.setMargins(left, 0, left, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivPhoto.setLayoutParams(layoutParams);
        ivPhoto.setImageBitmap(bitmap);
    }
}
