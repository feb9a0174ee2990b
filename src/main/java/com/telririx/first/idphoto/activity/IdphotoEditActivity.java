/*
 * Runs the ID photo edit screen: the user picks a background colour from a swatch row, applies
 * whitening, face slimming, smoothing and eye enlargement to the matted portrait, then saves and
 * moves on to the save-and-print screen. initDatas then setDatas load the allowed colours from the
 * local store or the network, build the swatches, load the matted and watermarked images, size the
 * frame once the border view has measured, and start face analysis. Slider values live in the
 * beauty buttons' tags. Beauty and save work run on background threads and report back through the
 * main-thread handler.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceShape;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.utils.FileIdphotoUtils;
import com.telririx.first.idphoto.view.CropBorderView;
import com.telririx.first.idphoto.view.RadisBorderView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * @Describe 编辑证件照
 */
public class IdphotoEditActivity extends IdphotoBaseActivity implements OnFaceListener {

    /**
     * Message codes for the handler. Toasts use the literal code 1001, and a message whose what
     * stays 0 matches no case and is dropped.
     */
    private static final int IDPHOTO_COLOR_LISTS = 20001;
    /**
     * Sent every 30 ms until cropBorderView reports a positive maximum width and height; then
     * setIdphoto runs.
     */
    private static final int TEST_MAX_WIDTH_HEIGHT = 20002;//测试最大宽高
    private static final int SAVE_PRINT_IDPHOTO = 20003;//跳转保存打印
    private static final int SAVE_FAIL = 20004;//保存失败
    private RelativeLayout rlColorBg;//背景颜色
    private RelativeLayout rlBeauty;//美颜
    private TextView tvColorBg;
    private TextView tvBeauty;
    private LinearLayout llColor;//颜色布局
    private LinearLayout llColors;//颜色
    private CropBorderView cropBorderView;//证件照边框
    private RelativeLayout rlIdphoto;//证件照container
    private ImageView ivIdphoto;//证件照
    private LinearLayout llBeauty;//美颜
    private ImageView ivBeautyOriginal;//美颜-原图
    private ImageView ivBeautySkin;//美颜-皮肤美白
    private ImageView ivBeautySlim;//美颜-脸型
    private ImageView ivBeautySmooth;//美颜-磨皮
    private ImageView ivBeautyEye;//美颜-大眼
    private LinearLayout llAdjustBeauty;//调整美颜
    private RelativeLayout rlBeautyContainer;//美颜控制面板container
    private LinearLayout llBeautyOriginal;//原图
    private LinearLayout llBeautySkin;//皮肤美白
    private LinearLayout llBeautySlim;//脸型
    private LinearLayout llBeautySmooth;//磨皮
    private LinearLayout llBeautyEye;//大眼
    private RelativeLayout rlBeautyBack;//返回
    private TextView tvBeautyNum;//美颜数值
    private TextView tvBeautyName;//美颜名称
    private SeekBar seekBarBeauty;//seekbar
    private TextView tvWatter, tvWatterBG;
    /**
     * Starts at 0, which matches none of the four codes, so setBeautyWay changes no stored value
     * until setBeautyStyle has picked a type.
     */
    private int beautyType = 0;//美颜方式，10001为美白,10002为瘦脸,10003为磨皮,10004为大眼
    /**
     * Read from the intent with a default of 0 and passed on unchanged to the save-and-print
     * screen.
     */
    private long id;
    private String photoPath;
    private String idphotoName;//证件照名称
    private DaoManager daoManager;
    private Idphoto idphoto;
    private int bottomHeight = 0;
    /**
     * setIdphoto searches the colour list for this cloudId and falls back to index 0 when none
     * matches.
     */
    private long defalutCloudId = 1;//默认选中颜色的cloudId
    /**
     * Indexes both listIdphotoColors and listColorBtns, which are built in the same order.
     */
    private int selectColorIndex = 0;
    /**
     * -1 means no swatch carries the check mark yet, so setSelectColorBtn has nothing to remove.
     */
    private int beforeColorIndex = -1;
    /**
     * originalBitmap is the unwatermarked matting loaded by Glide and is the source that every
     * beauty pass copies. idphotoBitmap is the watermarked image shown when no beauty is applied.
     * beautyBitmap is the beauty result without a watermark and beautyWBitmap the same with one;
     * both are null after choosing the original.
     */
    private Bitmap originalBitmap, idphotoBitmap, beautyBitmap, beautyWBitmap;
    /**
     * Shared by onLoadFailed and onSuccess, which both create a new Message before filling this
     * field, because a sent Message belongs to the queue.
     */
    private Message msg;
    /**
     * Built on the looper of the thread that constructs the Activity, which is the main thread, so
     * every case here may touch views. Background threads in this class post to it to get back to
     * the UI.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the text carried in obj, such as the damaged-photo notice from a failed
                // Glide load.
                case 1001:
                    ToastUtils.show(IdphotoEditActivity.this, msg.obj.toString());
                    break;
                case IDPHOTO_COLOR_LISTS:
                    // The colours are stored locally first, because setIdphotoColos reads them
                    // back by cloud ID from the store. A non-zero state code or null data leaves
                    // the screen without swatches.
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0) {
                        if (idphotoColorListsBean.getData() == null) return;
                        daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                        setIdphotoColos();
                    }
                    break;
                case TEST_MAX_WIDTH_HEIGHT:
                    if (cropBorderView != null) {
                        // While the border view is still unmeasured, keep polling every 30 ms
                        // instead of laying out with zero sizes.
                        if (cropBorderView.getMaxWidth() <= 0 || cropBorderView.getMaxHeight() <= 0) {
                            handler.sendEmptyMessageDelayed(TEST_MAX_WIDTH_HEIGHT, 30);
                        } else {
                            // setIdphoto decodes the watermarked file again and repeats the size
                            // check itself.
                            setIdphoto();
                        }
                    }
                    break;
                case SAVE_PRINT_IDPHOTO:
                    goSavePrint();
                    // Cleared after navigating so the save button works again when the user
                    // returns to this screen.
                    isSavePrint = false;
                    titleDisMiss();//关闭dialog
                    break;
                case SAVE_FAIL:
                    // Clearing the flag lets the user tap save again after a failed write.
                    isSavePrint = false;
                    titleDisMiss();//关闭dialog
                    ToastUtils.show(IdphotoEditActivity.this, "保存失败");
                    break;
            }
        }
    };
    /**
     * Each load moves the element at index 1 to the front, so index 0 holds the store's second
     * colour.
     */
    private List<IdphotoColor> listIdphotoColors;
    private IdphotoColorListsBean idphotoColorListsBean;
    /**
     * Side length in pixels of each square swatch, computed in initDatas.
     */
    private int colorSize;
    /**
     * One swatch container per colour, in the same order as listIdphotoColors, so one index
     * addresses both.
     */
    private List<RelativeLayout> listColorBtns;
    /**
     * The single check-mark view. A new one is created on every selection and the previous one is
     * removed from its swatch.
     */
    private ImageView ivColorSelect;
    /**
     * The panel and tab currently shown, kept so setSelected can switch them off before showing
     * another pair.
     */
    private View llSelected;
    private TextView tvSelected;
    /**
     * Eye centres and eye bounding boxes in originalBitmap coordinates, filled by setFacePoints.
     * They stay null or 0 until one face is found, which keeps eye enlargement off.
     */
    private Point lefteyepoint, righteyepoint;
    private float lefteyeleft, lefteyetop, lefteyeright, lefteyebottom, righteyeleft, righteyetop, righteyeright, righteyebottom;
    private BeautyProcessing beautyProcessing;
    private PhotoProcessing photoProcessing;
    private MLFace face;
    /**
     * The two halves of the face contour. They stay null until analysis succeeds, and slimming
     * needs more than 16 points in each half.
     */
    private List<MLPosition> leftfacePoints = null;
    private List<MLPosition> rightfacePoints = null;//两侧面部轮廓特征点
    /**
     * Stays 200 until onFaceAnalyzer replaces it with the distance from the bottom of the face to
     * the bottom of the image.
     */
    private int watermarkH = 200;//水印高度
    private boolean isSavePrint = false;//是否底片打印中
    private int seekbarProgress = 0;//美颜seekbar进度

    /**
     * Tab buttons return early when their panel is already showing, so a repeated tap does not
     * reset the beauty panel back to its button list. The four beauty buttons open the slider for
     * one type, and swatches are recognised by a tag of the form "color:<index>".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlColorBg:
                if (llColor.getVisibility() == View.VISIBLE) return;
                setSelected(tvColorBg, llColor);//设置颜色选中
                break;
            case R.id.rlBeauty:
                // Opening the beauty tab always starts at the button list, never at the slider.
                if (rlBeautyContainer.getVisibility() == View.VISIBLE) return;
                llBeauty.setVisibility(View.VISIBLE);
                llAdjustBeauty.setVisibility(View.GONE);
                setSelected(tvBeauty, rlBeautyContainer);//设置美颜选中
                break;
            case R.id.llBeautyOriginal://原图
                // Drops both beauty bitmaps and resets all four tags to 0, so the next slider
                // release starts from the plain image. goSaveBeauty(false) then deletes both
                // beauty files and writes none because both bitmaps are null.
                if (originalBitmap != null) {
                    beautyBitmap = null;
                    beautyWBitmap = null;
                    ivIdphoto.setImageBitmap(idphotoBitmap);
                    setBeautyTag();
                    goSaveBeauty(false);
                }
                break;
            case R.id.llBeautySkin://皮肤美白
                // Slider maximum is 100 for whitening, smoothing and eyes and 8 for slimming. Each
                // button's tag carries the value last applied for it.
                setBeautyStyle(getString(R.string.idphoto_beauty_white_skin), 100, 10001, llBeautySkin.getTag());
                break;
            case R.id.llBeautySlim://脸型
                setBeautyStyle(getString(R.string.idphoto_beauty_slim_face), 8, 10002, llBeautySlim.getTag());
                break;
            case R.id.llBeautySmooth://磨皮
                setBeautyStyle(getString(R.string.idphoto_beauty_smooth), 100, 10003, llBeautySmooth.getTag());
                break;
            case R.id.llBeautyEye://大眼
                setBeautyStyle(getString(R.string.idphoto_beauty_big_eye), 100, 10004, llBeautyEye.getTag());
                break;
            case R.id.rlBeautyBack://返回
                llAdjustBeauty.setVisibility(View.GONE);
                llBeauty.setVisibility(View.VISIBLE);
                break;
            default:
                // A tag such as "color:3" splits into "color" and "3" and selects index 3. Tags of
                // any other shape are ignored.
                String tag = (String) view.getTag();
                if (!StringUtils.isEmpty(tag)) {
                    String[] strings = tag.split(":");
                    if (strings != null && strings.length == 2 && strings[0].equals("color")) {
                        selectColorIndex = Integer.valueOf(strings[1]);
                        setSelectColorBtn();
                    }
                }
                break;
        }
    }

    /**
     * Shows the slider panel, hides the button list and restores the slider to the value stored in
     * the button's tag. An Integer tag 0 becomes "0" and then 0, and a tag that does not parse
     * falls back to 0.
     */
    private void setBeautyStyle(String beautyName, int maxProgress, int beautyType, @Nullable Object tag) {
        llAdjustBeauty.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(beautyName))
            tvBeautyName.setText("调整" + beautyName);
        // The maximum is set before the progress so a stored value is not clamped by the previous
        // type's maximum; for example, after slimming (max 8) a stored whitening value of 50 would
        // otherwise become 8.
        seekBarBeauty.setMax(maxProgress);
        //获取美颜数值
        String progressS = "";
        if (tag != null)
            progressS = tag.toString();
        if (!StringUtils.isEmpty(progressS)) {
            try {
                seekbarProgress = Integer.valueOf(progressS);
            } catch (Exception e) {
                seekbarProgress = 0;
            }
        } else {
            seekbarProgress = 0;
        }
        // setProgress fires onProgressChanged, which updates the label and seekbarProgress. No
        // processing starts, because only onStopTrackingTouch calls setBeautyWay.
        seekBarBeauty.setProgress(seekbarProgress);
        llBeauty.setVisibility(View.GONE);
        // Stored last, so the type is set before the user can release the slider and trigger
        // setBeautyWay.
        this.beautyType = beautyType;
    }

    /**
     * Moves the check mark from the swatch at beforeColorIndex to the one at selectColorIndex and
     * paints the photo frame with that colour's value. An index past the end returns with nothing
     * changed, and any exception thrown on the way is swallowed.
     */
    private void setSelectColorBtn() {
        try {
            if (selectColorIndex >= listIdphotoColors.size()) return;
            if (ivColorSelect != null) {
                if (beforeColorIndex >= 0 && beforeColorIndex < listIdphotoColors.size())
                    listColorBtns.get(beforeColorIndex).removeView(ivColorSelect);
            }
            ivColorSelect = new ImageView(this);
            ivColorSelect.setImageResource(R.mipmap.icon_color_selected);
            // The mark is tinted with the theme grey on the colour whose cloudId is 2 and white on
            // every other colour.
            ivColorSelect.setImageTintList(ColorStateList.valueOf((2 == listIdphotoColors.get(selectColorIndex).getCloudId()) ? ContextCompat.getColor(this, R.color.theme_gary) : Color.WHITE));
            // A 20 dp square centred inside the swatch.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivColorSelect.setLayoutParams(rlParams);
            listColorBtns.get(selectColorIndex).addView(ivColorSelect);
            rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(selectColorIndex).getVal()));
            // Remembered so that the next selection knows which swatch to strip the mark from.
            beforeColorIndex = selectColorIndex;
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_edit);
    }

    /**
     * Only looks up views. The two watermark labels stay hidden until setIdphoto has shown an
     * image.
     */
    @Override
    public void initViews() {
        super.initViews();
        rlColorBg = (RelativeLayout) findViewById(R.id.rlColorBg);
        rlBeauty = (RelativeLayout) findViewById(R.id.rlBeauty);
        tvColorBg = (TextView) findViewById(R.id.tvColorBg);
        tvBeauty = (TextView) findViewById(R.id.tvBeauty);
        llColor = (LinearLayout) findViewById(R.id.llColor);
        llColors = (LinearLayout) findViewById(R.id.llColors);
        cropBorderView = (CropBorderView) findViewById(R.id.cropBorderView);
        rlIdphoto = (RelativeLayout) findViewById(R.id.rlIdphoto);
        ivIdphoto = (ImageView) findViewById(R.id.ivIdphoto);
        //美颜
        llBeauty = (LinearLayout) findViewById(R.id.llBeauty);
        ivBeautyOriginal = (ImageView) findViewById(R.id.ivBeautyOriginal);
        ivBeautySkin = (ImageView) findViewById(R.id.ivBeautySkin);
        ivBeautySlim = (ImageView) findViewById(R.id.ivBeautySlim);
        ivBeautySmooth = (ImageView) findViewById(R.id.ivBeautySmooth);
        ivBeautyEye = (ImageView) findViewById(R.id.ivBeautyEye);
        llAdjustBeauty = (LinearLayout) findViewById(R.id.llAdjustBeauty);
        rlBeautyContainer = (RelativeLayout) findViewById(R.id.rlBeautyContainer);
        llBeautyOriginal = (LinearLayout) findViewById(R.id.llBeautyOriginal);
        llBeautySkin = (LinearLayout) findViewById(R.id.llBeautySkin);
        llBeautySlim = (LinearLayout) findViewById(R.id.llBeautySlim);
        llBeautySmooth = (LinearLayout) findViewById(R.id.llBeautySmooth);
        llBeautyEye = (LinearLayout) findViewById(R.id.llBeautyEye);
        rlBeautyBack = (RelativeLayout) findViewById(R.id.rlBeautyBack);
        tvBeautyNum = (TextView) findViewById(R.id.tvBeautyNum);
        tvBeautyName = (TextView) findViewById(R.id.tvBeautyName);
        seekBarBeauty = (SeekBar) findViewById(R.id.seekBarBeauty);
        //水印
        tvWatter = (TextView) findViewById(R.id.tvWatter);
        tvWatterBG = (TextView) findViewById(R.id.tvWatterBg);
        tvWatter.setVisibility(View.GONE);
        tvWatterBG.setVisibility(View.GONE);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_edit));
        setRightBtn(getString(R.string.idphoto_save));
        id = getIntent().getLongExtra("id", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        idphotoName = getIntent().getStringExtra("idphotoName");
        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);
        // Divides the screen width minus 106 dp among five swatches. For example, 1080 px at
        // density 3 gives (1080 - 318) / 5 = 152 px per side.
        colorSize = (BaseApplication.width - (int) DisplayUtils.dp2px(this, 106)) / 5;
        // One fixed height shared by the colour panel and both beauty panels in setDatas.
        bottomHeight = (int) DisplayUtils.dp2px(this, 143);
        photoProcessing = PhotoProcessing.getInstance(this);
        beautyProcessing = BeautyProcessing.getInstance();
        //构建照片路径
        setPhotoPath();
        //初始化美颜数值
        setBeautyTag();
    }

    /**
     * Points the two shared beauty output folders under the app directory and creates them if
     * missing. goSaveBeauty writes into them and back() deletes them.
     */
    private void setPhotoPath() {
        PathConfig.mattingBeautyPath = BaseApplication.AppPath + "/matting/beauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
            FileUtils.makeFolders(PathConfig.mattingBeautyPath);
        }
        PathConfig.mattingBeautyWatermarkPath = BaseApplication.AppPath + "/matting/wbeauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
        }
    }

    /**
     * Stores Integer 0 in each beauty button's tag. setBeautyWay parses every tag through
     * toString, so each tag must hold a number before any slider is released.
     */
    private void setBeautyTag() {
        llBeautySkin.setTag(0);
        llBeautySlim.setTag(0);
        llBeautySmooth.setTag(0);
        llBeautyEye.setTag(0);
    }

    @Override
    public void setDatas() {
        rlBeautyContainer.setVisibility(View.GONE);
        // Starts on the colour tab, so the colour panel is the one visible and the beauty
        // container stays hidden.
        setSelected(tvColorBg, llColor);//设置颜色选中,默认选中颜色滑块
        setFakeBoldText(tvBeauty);
        setFakeBoldText(tvColorBg);
        //设置底部布局
        LinearLayout.LayoutParams llColorsP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        // The colour panel, the beauty button list and the slider panel all get the same
        // bottomHeight.
        llColor.setLayoutParams(llColorsP);
        RelativeLayout.LayoutParams rlBeautyP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        llBeauty.setLayoutParams(rlBeautyP);
        llAdjustBeauty.setLayoutParams(rlBeautyP);
        if (idphoto != null) {
            // Loads every stored colour (null filter) only to decide whether a network fetch is
            // needed. setIdphotoColos then replaces the list with the colours this photo allows.
            listIdphotoColors = daoManager.getIdphotoColorLists(null);
            // Moves the second element to the front; for example [A, B, C] becomes [B, A, C]. A
            // single-element list is left unchanged.
            if (listIdphotoColors.size() > 1) {
                IdphotoColor idphotoColor = listIdphotoColors.get(1);
                listIdphotoColors.remove(1);
                listIdphotoColors.add(0, idphotoColor);
            }
            if (this.listIdphotoColors == null || this.listIdphotoColors.size() == 0)
                getIdphotoColorLists();
            else
                setIdphotoColos();
            // Hands the record's PWidth, PHeight, MWidth and MHeight to the border view.
            // getMaxWidth and getMaxHeight, which setIdphoto waits on, belong to that view.
            cropBorderView.setPMWidthAnfHeight(idphoto.getPWidth(), idphoto.getPHeight(), idphoto.getMWidth(), idphoto.getMHeight());
        }
        setBeautyBtn();
    }

    /**
     * Gives each of the five beauty icons full width, a height of 55 dp and 11 dp side margins,
     * using one shared params object.
     */
    private void setBeautyBtn() {
        LinearLayout.LayoutParams btnP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(this, 55));
        btnP.setMargins((int) DisplayUtils.dp2px(this, 11), 0, (int) DisplayUtils.dp2px(this, 11), 0);
        ivBeautyEye.setLayoutParams(btnP);
        ivBeautyOriginal.setLayoutParams(btnP);
        ivBeautySkin.setLayoutParams(btnP);
        ivBeautySlim.setLayoutParams(btnP);
        ivBeautySmooth.setLayoutParams(btnP);
    }

    /**
     * 加载证件照
     */
    private void loadIdphoto() {
        // Both files must exist. The mattingPath copy is the unwatermarked matting decoded here
        // into originalBitmap, and the mattingWatermarkPath copy is decoded in setIdphoto. If
        // either is missing, nothing is shown.
        if (StringUtils.isEmpty(idphotoName) || StringUtils.isEmpty(PathConfig.mattingWatermarkPath)) return;
        if (!FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png") || !FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png"))
            return;
        // Glide decodes off the main thread and calls the target's methods on the main thread, so
        // setIdphoto runs on the UI thread.
        Glide.with(this).asBitmap()
                .load(PathConfig.mattingPath + idphotoName + ".png")
                .into(new ImageViewTarget<Bitmap>(ivIdphoto) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The failure is shown 200 ms later through the handler's toast case.
                        msg = new Message();
                        msg.what = 1001;
                        msg.obj = "照片已损坏!";
                        handler.sendMessageDelayed(msg, 200);
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // A null resource leaves originalBitmap unset, so no face analysis starts
                        // and setBeautyWay returns at once.
                        if (resource != null) {
                            originalBitmap = resource;
                            setIdphoto();
                        }
                    }
                });
    }

    /**
     * 加载满水印的证件照
     */
    private void setIdphoto() {
        // Decoded again on every call, including each retry from TEST_MAX_WIDTH_HEIGHT. A missing
        // or unreadable file stops the layout here.
        idphotoBitmap = BitmapFactory.decodeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
        if (idphotoBitmap == null) return;
        if (cropBorderView != null && (cropBorderView.getMaxHeight() <= 0 || cropBorderView.getMaxWidth() <= 0)) {
            handler.sendEmptyMessageDelayed(TEST_MAX_WIDTH_HEIGHT, 30);
            return;
        }
        if (idphoto == null) return;
        // widthAdd is the margin between the border view and the photo frame: 22 dp plus the
        // border padding on both sides.
        int widthAdd = (int) DisplayUtils.dp2px(this, 22) + (cropBorderView.getPadding() * 2);
        int width = cropBorderView.getMaxWidth() - widthAdd;
        // Height follows the record's PWidth:PHeight ratio using integer math.
        int height = width * idphoto.getPHeight() / idphoto.getPWidth();
        // If the frame is too tall, height is clamped and width is derived from it instead.
        // Example: max 700 by 800 with widthAdd 100 gives width 600; with 295 by 413 the height is
        // 840, above 700, so height becomes 700 and width becomes 700 * 295 / 413 = 500.
        if (height > (cropBorderView.getMaxHeight() - widthAdd)) {
            height = cropBorderView.getMaxHeight() - widthAdd;
            width = height * idphoto.getPWidth() / idphoto.getPHeight();
        }
        RelativeLayout.LayoutParams idphotoP = new RelativeLayout.LayoutParams(width, height);
        idphotoP.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdphoto.setLayoutParams(idphotoP);
        // Preselects the swatch whose cloudId equals defalutCloudId, or index 0 when none matches.
        if (listIdphotoColors != null && listIdphotoColors.size() > 0) {
            int position = 0, size = listIdphotoColors.size();
            for (int i = 0; i < size; i++) {
                if (listIdphotoColors.get(i).getCloudId() == defalutCloudId) {
                    position = i;
                    break;
                }
            }
            selectColorIndex = (position >= size) ? 0 : position;
            setSelectColorBtn();
        }
        //设置边框大小
        RelativeLayout.LayoutParams cropBorderParams = new RelativeLayout.LayoutParams(width + widthAdd, height + widthAdd);
        // The border is widthAdd larger than the photo frame on both axes and is centred in the
        // same parent, so the frame sits inside it.
        cropBorderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cropBorderView.setLayoutParams(cropBorderParams);
        // The image keeps its own aspect at frame width and is pinned to the frame bottom. For
        // example, a 600 by 800 bitmap at width 500 gets height 800 * 500 / 600 = 666.
        RelativeLayout.LayoutParams ivIdphotoParams = new RelativeLayout.LayoutParams(width, idphotoBitmap.getHeight() * width / idphotoBitmap.getWidth());
        ivIdphotoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivIdphotoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivIdphoto.setLayoutParams(ivIdphotoParams);
        ivIdphoto.setImageBitmap(idphotoBitmap);
        //分析面部数据
        photoProcessing.analyzerFace(originalBitmap);
        tvWatter.setVisibility(View.VISIBLE);
        tvWatterBG.setVisibility(View.VISIBLE);
    }

    /**
     * The response comes back through onSuccess, which forwards it to the handler's colour-list
     * case.
     */
    private void getIdphotoColorLists() {
        sendParams(apiAskService.idphotoColorLists(), LoadingConfig.SUBMITLOAD);
    }

    /**
     * Builds one swatch per cloud ID listed in the record's comma-separated bgColor, such as
     * "1,2,3", appends them to llColors, then loads the photo. Without a bgColor value, neither
     * swatches nor the photo are loaded.
     */
    private void setIdphotoColos() {
        if (idphoto != null && !StringUtils.isEmpty(idphoto.getBgColor())) {
            String[] strings = idphoto.getBgColor().split(",");
            if (strings != null && strings.length > 0) {
                List<String> ids = Arrays.asList(strings);
                listColorBtns = new ArrayList<>();
                if (ids != null && ids.size() > 0) {
                    // The stored colours for these cloud IDs replace the full list loaded in
                    // setDatas.
                    listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(ids);
                    // The same move of index 1 to the front as in setDatas, so swatch order
                    // matches there too.
                    if (listIdphotoColors.size() > 1) {
                        IdphotoColor idphotoColor = listIdphotoColors.get(1);
                        listIdphotoColors.remove(1);
                        listIdphotoColors.add(0, idphotoColor);
                    }
                    if (listIdphotoColors != null) {
                        int size = listIdphotoColors.size();
                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(colorSize, colorSize);
                        llParams.setMargins((int) DisplayUtils.dp2px(this, 9), 0, (int) DisplayUtils.dp2px(this, 9), 0);
                        for (int i = 0; i < size; i++) {
                            RelativeLayout relativeLayout = new RelativeLayout(this);
                            relativeLayout.setLayoutParams(llParams);
                            relativeLayout.setBackgroundResource(R.drawable.color_radis_bg);
                            RadisBorderView colorView = new RadisBorderView(this);
                            colorView.setLayoutParams(rlParams);
                            // Each colour's value must be a string Color.parseColor accepts, or
                            // the exception ends the loop.
                            colorView.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));
                            colorView.setRadis(5);
                            relativeLayout.addView(colorView);
                            // The tag carries the swatch's index so onClick's default branch can
                            // map a tap back to listIdphotoColors.
                            relativeLayout.setTag("color:" + i);
                            relativeLayout.setOnClickListener(this);
                            listColorBtns.add(relativeLayout);
                            llColors.addView(relativeLayout);
                        }
                    }
                }
                //加载证件照
                loadIdphoto();
            }
        }
    }

    /**
     * Keeps one tab and one panel active: the old tab goes grey and unselected, the old panel is
     * hidden, and the new pair is shown and remembered.
     */
    private void setSelected(TextView addTv, View addLl) {
        if (tvSelected != null) {
            tvSelected.setSelected(false);
            tvSelected.setTextColor(ContextCompat.getColor(this, R.color.ps_color_light_grey));
        }
        addTv.setSelected(true);
        addTv.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
        tvSelected = addTv;
        if (llSelected != null) {
            llSelected.setVisibility(View.GONE);
        }
        addLl.setVisibility(View.VISIBLE);
        llSelected = addLl;
    }

    @Override
    public void ResumeDatas() {
        goSaveBeauty(false);
    }

    @Override
    public void setListener() {
        rlColorBg.setOnClickListener(this);
        rlBeauty.setOnClickListener(this);
        llBeautyOriginal.setOnClickListener(this);
        llBeautySkin.setOnClickListener(this);
        llBeautySlim.setOnClickListener(this);
        llBeautySmooth.setOnClickListener(this);
        llBeautyEye.setOnClickListener(this);
        rlBeautyBack.setOnClickListener(this);
        // The slider only updates the label and seekbarProgress while dragging. Processing runs
        // once, on release.
        seekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    tvBeautyNum.setText("+" + progress);
                } catch (Exception e) {

                }
                // Read by the background thread in setBeautyWay when the user releases the slider.
                seekbarProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One full beauty pass per release, on a new thread.
                setBeautyWay();
            }
        });
    }

    /**
     * 设置美白、磨皮、瘦脸、大眼
     */
    private void setBeautyWay() {
        // Every pass starts from a fresh copy of originalBitmap and reapplies all four stored
        // values, so effects never stack across passes. The order is whitening, slimming,
        // smoothing, then eye enlargement.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (originalBitmap == null) return;
                try {
                    beautyWBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    //数值
                    int whiteValue = Integer.valueOf(llBeautySkin.getTag().toString());
                    int faceValue = Integer.valueOf(llBeautySlim.getTag().toString());
                    int smoothValue = Integer.valueOf(llBeautySmooth.getTag().toString());
                    int eyeValue = Integer.valueOf(llBeautyEye.getTag().toString());
                    //设置数值
                    if (beautyType == 10001) {
                        whiteValue = seekbarProgress;
                        // The tag write is posted to the main thread; this pass uses the local
                        // variable, so it does not wait for that write.
                        setBeautyTag(llBeautySkin, seekbarProgress);
                    } else if (beautyType == 10002) {
                        // Slimming and eye values are only taken and stored when the face geometry
                        // exists. Otherwise they keep their earlier value, which the checks
                        // further down also skip.
                        if (leftfacePoints != null && leftfacePoints.size() > 16 && rightfacePoints != null && rightfacePoints.size() > 16) {
                            faceValue = seekbarProgress;
                            setBeautyTag(llBeautySlim, seekbarProgress);
                        }
                    } else if (beautyType == 10003) {
                        smoothValue = seekbarProgress;
                        setBeautyTag(llBeautySmooth, seekbarProgress);
                    } else if (beautyType == 10004) {
                        if (lefteyepoint != null && righteyepoint != null) {
                            eyeValue = seekbarProgress;
                            setBeautyTag(llBeautyEye, seekbarProgress);
                        }
                    }
                    //开始设置美颜
                    if (whiteValue > 0) {
                        // Works in place on the copy with strength value / 10; for example, 45
                        // gives 4.5.
                        beautyProcessing.handleWhiteSkin(beautyWBitmap, ((float) whiteValue) / 10);
                    }
                    if (faceValue > 0 && leftfacePoints != null && leftfacePoints.size() > 16 && rightfacePoints != null && rightfacePoints.size() > 16) {
                        // Values above 8 are passed as 0. The slider for this type tops out at 8,
                        // so values 1 to 8 pass unchanged.
                        beautyWBitmap = photoProcessing.slimFace(beautyWBitmap, leftfacePoints, rightfacePoints, (faceValue > 8) ? 0 : faceValue);
                    }
                    if (smoothValue > 0) {
                        // Strength is value * 10; for example, 30 gives 300. The copy is edited in
                        // place.
                        beautyProcessing.handleSmooth(beautyWBitmap, ((float) smoothValue) * 10);
                    }
                    if (eyeValue > 0 && lefteyepoint != null && righteyepoint != null) {
                        // The radius is 1.5 times the eye box width; an eye spanning x 100 to 140
                        // gives (40 / 2) * 3 = 60. Strength is value / 25, so 100 gives 4.0.
                        int valueL = (int) (((lefteyeright - lefteyeleft) / 2) * 3);
                        int valueR = (int) (((righteyeright - righteyeleft) / 2) * 3);
                        beautyWBitmap = photoProcessing.magnifyEyes(beautyWBitmap, lefteyepoint, righteyepoint, valueL, valueR, ((float) eyeValue / 25));
                    }
                    //加水印
                    if (beautyWBitmap != null) {
                        // The unwatermarked result is copied out before toWatermark, which uses
                        // the face-derived watermarkH, replaces beautyWBitmap.
                        beautyBitmap = beautyWBitmap.copy(beautyWBitmap.getConfig(), true);
                        beautyWBitmap = ImageUtils.toWatermark(beautyWBitmap, getString(R.string.watermark), watermarkH);
                        if (beautyWBitmap != null) {
                            setBeautyBitmap();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Runs on the main thread: it starts goSaveBeauty's background write, then shows the
     * watermarked result.
     */
    private void setBeautyBitmap() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                goSaveBeauty(false);
                if (beautyWBitmap == null) return;
                ivIdphoto.setImageBitmap(beautyWBitmap);
            }
        });
    }

    /**
     * Posts the tag write to the main thread, since setBeautyWay calls this from its worker
     * thread.
     */
    private void setBeautyTag(View beautyView, int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (beautyView != null)
                    beautyView.setTag(progress);
            }
        });
    }

    @Override
    public void onBack() {
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false).asConfirm("操作提醒", "您确定要放弃当前证件照吗？", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                back();
            }
        }).show();
    }

    /**
     * Deletes every working folder named in PathConfig, including those written by earlier steps,
     * then finishes. A failed delete is ignored and the screen still closes.
     */
    private void back() {
        try {
            FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
        } catch (Exception e) {

        }
        finish();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = IDPHOTO_COLOR_LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap watermarkBitmap, int width, int height, int offsetH, int offsetS, boolean isSuccess, String errorMessage) {

    }

    @Override
    public void onPeopleMatting(MLImageSegmentation mlImageSegmentation, boolean isSuccess, String errorMessage) {

    }

    @Override
    public void onAppropriate(boolean appropriate) {

    }

    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess, String errorMessage) {
        if (isSuccess && faces != null && faces.size() == 1) {
            face = faces.get(0);
            if (face == null) return;
            watermarkH = (int) (originalBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
            setFacePoints();
        }
    }

    /**
     * 设置面部轮廓点
     */
    private void setFacePoints() {
        //面部轮廓
        MLFaceShape faceShape = face.getFaceShape(1);
        // Contour shape 1 is split in half: the first half goes to leftfacePoints and the rest to
        // rightfacePoints. An odd count such as 37 gives 18 and 19.
        int size = faceShape.getPoints().size();
        if (leftfacePoints != null)
            leftfacePoints.clear();
        leftfacePoints = new ArrayList<>();
        for (int i = 0; i < size / 2; i++) {
            leftfacePoints.add(faceShape.getPoints().get(i));
        }
        if (rightfacePoints != null)
            rightfacePoints.clear();
        rightfacePoints = new ArrayList<>();
        for (int i = size / 2; i < size; i++) {
            rightfacePoints.add(faceShape.getPoints().get(i));
        }
        //左眼
        MLFaceShape faceShapeL = face.getFaceShape(2);
        // The eye box is seeded with the first point of shape 2 and widened to the minimum and
        // maximum over all points. Its centre is the box midpoint cut to int; for example, x 100
        // to 140 and y 50 to 70 give (120, 60).
        lefteyeleft = faceShapeL.getPoints().get(0).getX();
        lefteyetop = faceShapeL.getPoints().get(0).getY();
        lefteyeright = faceShapeL.getPoints().get(0).getX();
        lefteyebottom = faceShapeL.getPoints().get(0).getY();
        for (int i = 0; i < faceShapeL.getPoints().size(); i++) {
            if (faceShapeL.getPoints().get(i).getX() < lefteyeleft)
                lefteyeleft = faceShapeL.getPoints().get(i).getX();
            if (faceShapeL.getPoints().get(i).getX() > lefteyeright)
                lefteyeright = faceShapeL.getPoints().get(i).getX();
            if (faceShapeL.getPoints().get(i).getY() < lefteyetop)
                lefteyetop = faceShapeL.getPoints().get(i).getY();
            if (faceShapeL.getPoints().get(i).getY() > lefteyebottom)
                lefteyebottom = faceShapeL.getPoints().get(i).getY();
        }
        lefteyepoint = new Point((int) ((lefteyeleft + lefteyeright) / 2), (int) ((lefteyetop + lefteyebottom) / 2));
        //右眼
        MLFaceShape faceShapeR = face.getFaceShape(3);
        // The same bounding box and midpoint as for the left eye, using contour shape 3.
        righteyeleft = faceShapeR.getPoints().get(0).getX();
        righteyetop = faceShapeR.getPoints().get(0).getY();
        righteyeright = faceShapeR.getPoints().get(0).getX();
        righteyebottom = faceShapeR.getPoints().get(0).getY();
        for (int i = 0; i < faceShapeR.getPoints().size(); i++) {
            if (faceShapeR.getPoints().get(i).getX() < righteyeleft)
                righteyeleft = faceShapeR.getPoints().get(i).getX();
            if (faceShapeR.getPoints().get(i).getX() > righteyeright)
                righteyeright = faceShapeR.getPoints().get(i).getX();
            if (faceShapeR.getPoints().get(i).getY() < righteyetop)
                righteyetop = faceShapeR.getPoints().get(i).getY();
            if (faceShapeR.getPoints().get(i).getY() > righteyebottom)
                righteyebottom = faceShapeR.getPoints().get(i).getY();
        }
        righteyepoint = new Point((int) ((righteyeleft + righteyeright) / 2), (int) ((righteyetop + righteyebottom) / 2));
    }

    @Override
    public void onRightClick() {
        if (isSavePrint) return;
        isSavePrint = true;
        // A beauty bitmap whose file is missing is written first, and navigation follows from
        // goSaveBeauty's result. Otherwise the screen moves on after 350 ms.
        if ((beautyBitmap != null && !FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png"))
                || (beautyWBitmap != null && !FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png"))) {
            goSaveBeauty(true);
            return;
        }
        handler.sendEmptyMessageDelayed(SAVE_PRINT_IDPHOTO, 350);
    }

    /**
     * 保存图片
     */
    private void goSaveBeauty(boolean isSave) {
        if (isSave)
            showLoadingTitle("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png");
                    }
                    if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingBeautyPath + idphotoName + ".png");
                    }
                    boolean written = true;
                    if (beautyWBitmap != null) {
                        written = ImageUtils.writeFile(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png", beautyWBitmap);
                    }
                    if (beautyBitmap != null) {
                        // writeFile is called before the && so this file is still written even
                        // when the watermarked write failed; either failure makes written false.
                        written = ImageUtils.writeFile(PathConfig.mattingBeautyPath + idphotoName + ".png", beautyBitmap) && written;
                    }
                    if (isSave) {
                        // Success goes to save-and-print and failure to the toast, after 100 ms,
                        // and both close the loading dialog.
                        handler.sendEmptyMessageDelayed(written ? SAVE_PRINT_IDPHOTO : SAVE_FAIL, 100);
                    }
                } catch (Exception e) {
                    if (isSave) {
                        handler.sendEmptyMessage(SAVE_FAIL);
                    }
                }
            }
        }).start();
    }

    private void goSavePrint() {
        // Passes the selected colour's getId(), not its cloudId, together with the photo
        // identifiers and type 0.
        intent = new Intent(this, IdphotoSavePrintActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("idphotoName", idphotoName);
        intent.putExtra("type", 0);//处理照类型，0为证件照编辑
        intent.putExtra("colorId", listIdphotoColors.get(selectColorIndex).getId());
        Jump(intent);
    }

}
