/*
 * This activity lets the user pick an output size from a row of size cells and a background from a
 * row of colour buttons, then builds a cropped, watermarked preview of a one-person photo read
 * from the "photoPath" extra. Work runs through PhotoProcessing callbacks: analyzerFace reports to
 * onFaceAnalyzer, which stores the face and starts mattingPeople; onPeopleMatting hands the
 * foreground to setMatting, which crops it; onPeopleCrop stores cutBitmap and wCutBitmap, writes
 * PNGs into the matting folders and posts MATTING_SUCCESS to redraw. Shared state is selectIndex
 * (size cell, 0 is the untouched photo), selectColorIndex (0 keeps the photo as is, 1 is a
 * transparent cutout, higher picks a stored colour) and the flags isMatting, isWriteSave and
 * isSave. Saving needs written files and a crop; otherwise goSave reruns the pipeline with isSave
 * set, and onPeopleCrop calls goSave again once the files are written.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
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
import com.telririx.first.idphoto.view.InchItemView;
import com.telririx.first.idphoto.view.RadisBorderView;
import com.telririx.first.idphoto.view.TopHeaderView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * Receives face analysis, matting, crop and size-check results from PhotoProcessing through the
 * OnFaceListener callbacks below; several of them run on worker threads and report back through
 * handler.
 */
public class IdphotoCropEditActivity extends IdphotoBaseActivity implements OnFaceListener {
    private RelativeLayout rlBgBack, rlIdphoto;
    private TextView tvFill, tvReset, tvWatter, tvWatterBG;
    private LinearLayout llInchs, llInch, llColor, llColors;
    private ImageView ivIdphoto, ivColorSelect;
    private HorizontalScrollView hsvColor;

    /**
     * idphotoName is a fresh key from KeyUtils, used as the base file name for the face JSON and
     * every PNG this screen writes.
     */
    private String photoPath, idphotoName;
    /**
     * selectIndex indexes listIdphotos and listInchItemViews together; selectColorIndex indexes
     * listIdphotoColors and listColorBtns together; origleIndex holds the colour index to reselect
     * after the colour row is rebuilt, and is reset to 0 once used.
     */
    private int MaxWidth, MaxHeight, MaxInchWidth, watermarkH, selectIndex, selectColorIndex, colorSize, origleIndex;
    /**
     * isMatting marks that the next matting or crop result belongs to the current selection, and
     * failures are only reported while it is set; isWriteSave becomes true only after the crop
     * files are written; isSave marks a save waiting for the pipeline; isColor records that the
     * colour panel was opened.
     */
    private boolean isMatting = false, isWriteSave = false, isSave = false, isColor = false;
    private DaoManager daoManager;
    /**
     * Index 0 of listIdphotos is a synthetic entry for the untouched photo, added in setInchLists,
     * so stored sizes start at index 1.
     */
    private List<Idphoto> listIdphotos;
    private List<InchItemView> listInchItemViews;
    /**
     * Index 0 and 1 of listIdphotoColors are the two built-in entries added in setIdphotoColos;
     * stored colours start at index 2.
     */
    private List<IdphotoColor> listIdphotoColors;
    private List<RelativeLayout> listColorBtns;
    private PhotoProcessing photoProcessing;

    private static final int MATTING_SUCCESS = 20001;
    private MLFace face;
    /**
     * originalBitmap is the source photo scaled to the screen; originalMattingBitmap is the
     * segmented foreground; cutBitmap is the last crop without watermark; wCutBitmap is what the
     * preview shows.
     */
    private Bitmap originalBitmap, originalMattingBitmap, cutBitmap, wCutBitmap;

    private Message msg;
    private IdphotoColorListsBean idphotoColorListsBean;
    /**
     * Created with the looper of the thread building the activity, so worker threads use it to get
     * back to that thread for toasts, dialogs and view updates.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1 carries the colour list response from onSuccess; only a state code of
                    // 0 with data is stored, and getColorLists then rebuilds the colour row from
                    // storage.
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0 && idphotoColorListsBean.getData() != null) {
                        daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                        getColorLists();
                    }
                    break;
                // Code 1001 carries a message text from sendFailMsg.
                case 1001:
                    ToastUtils.show(IdphotoCropEditActivity.this, msg.obj.toString());
                    break;
                // Code 1002 closes the loading title opened by showLoadingTitle.
                case 1002:
                    titleDisMiss();
                    break;
                case MATTING_SUCCESS:
                    // The crop is ready: close the loading title and lay out the preview around
                    // the new wCutBitmap.
                    titleDisMiss();
                    setIdphoto();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back button of the colour panel returns to the size panel, tvFill opens the colour
        // panel, and every other view is dispatched by its tag in handleClick.
        switch (v.getId()) {
            case R.id.rlBgBack:
                llColor.setVisibility(View.GONE);
                llInch.setVisibility(View.VISIBLE);
                tvFill.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            case R.id.tvReset:
                setReset();
                break;
            case R.id.tvFill:
                if (selectIndex < 0) {
                    sendFailMsg("请选择抠图尺寸");
                    return;
                }
                // Once set, later size taps in handleClick run the matting path instead of a plain
                // crop.
                isColor = true;
                llColor.setVisibility(View.VISIBLE);
                llInch.setVisibility(View.GONE);
                tvFill.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
                break;
            default:
                handleClick(v);
                break;
        }
    }

    /**
     * Returns the screen to its first state: the untouched-photo size, colour 0, Reset disabled,
     * watermark labels hidden and the photo reloaded from disk. face and originalMattingBitmap are
     * kept, so later choices reuse the earlier analysis and matting.
     */
    private void setReset() {
        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);
        tvFill.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvFill.setEnabled(true);
        // The current cell must lose its highlight before selectIndex is set back to 0 below.
        if (selectIndex >= 0) {
            listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.white));
            listInchItemViews.get(selectIndex).setBackgroundResource(R.drawable.beauty_bg);
        }
        llColor.setVisibility(View.GONE);
        llInch.setVisibility(View.VISIBLE);

        tvWatter.setVisibility(View.GONE);
        tvWatterBG.setVisibility(View.GONE);

        isMatting = false;
        isWriteSave = false;
        isSave = false;
        selectIndex = 0;
        cutBitmap = null;
        isColor = false;

        // Both fields point at the reloaded photo, so the preview drawn at the end shows it
        // without any crop or watermark.
        wCutBitmap = originalBitmap = ImageUtils.loadBitmap(photoPath, BaseApplication.width, BaseApplication.height);
        // Only the tick is removed here; the bound check keeps the index inside the current colour
        // list, which may have been rebuilt shorter.
        if (selectColorIndex >= 0 && ivColorSelect != null && selectColorIndex < listIdphotoColors.size()) {
            listColorBtns.get(selectColorIndex).removeView(ivColorSelect);
        }
        selectColorIndex = 0;
        // With index 0, setSelectColorBtn adds the tick but leaves the background alone, which is
        // why the frame background is set to transparent a few lines below.
        setSelectColorBtn();
        listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
        listInchItemViews.get(selectIndex).setBackgroundResource(R.drawable.inch_select_bg);
        rlIdphoto.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
        hsvColor.scrollTo(0, 0);
        setIdphoto();
    }

    /**
     * Handles the dynamic buttons, whose tags are "inch:N" from setInchLists or "color:N" from
     * setIdphotoColos; getTag is read before the empty check, so any other view routed here must
     * carry a tag.
     */
    private void handleClick(View v) {
        if (v == null) {
            return;
        }

        String s = v.getTag().toString();
        if (!StringUtils.isEmpty(s)) {
            String[] split = s.split(":");
            // A tag that does not split into exactly two parts on ":" is ignored.
            if (split == null || split.length != 2) {
                return;
            }

            if (split[0].equals("inch")) {

                if (selectIndex >= 0) {
                    listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.white));
                    listInchItemViews.get(selectIndex).setBackgroundResource(R.drawable.beauty_bg);
                }

                // isSame is true when the tapped cell differs from the current one, and only then
                // is the colour row rebuilt below.
                boolean isSame = Integer.valueOf(split[1]) != selectIndex;
                selectIndex = Integer.valueOf(split[1]);
                listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
                listInchItemViews.get(selectIndex).setBackgroundResource(R.drawable.inch_select_bg);

                tvReset.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvReset.setEnabled(true);

                tvWatter.setVisibility(View.VISIBLE);
                tvWatterBG.setVisibility(View.VISIBLE);

                tvFill.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvFill.setEnabled(true);

                // 初始状态
                if (selectIndex == 0 && selectColorIndex == 0) {
                    tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
                    tvReset.setEnabled(false);
                    tvWatter.setVisibility(View.GONE);
                    tvWatterBG.setVisibility(View.GONE);
                }

                // The colour row is limited to the size's allowed colours: the untouched-photo
                // cell uses cloud IDs "1" to "5", any other size uses its comma-separated bgColor,
                // so "2,3" allows two stored colours.
                if (isSame) {
                    String[] split1 = {"1", "2", "3", "4", "5"};
                    if (selectIndex > 0) {
                        split1 = listIdphotos.get(selectIndex).getBgColor().split(",");
                    }
                    if (split1 != null && split1.length > 0) {
                        List<String> takeList = Arrays.asList(split1);
                        // This picks origleIndex so the same choice stays selected after the
                        // rebuild. Index 0 leaves origleIndex as reset by the last rebuild, index
                        // 1 keeps 1, and a stored colour is looked up by value in the new list:
                        // found at position 1 it becomes 3.
                        if (selectColorIndex == 0 || selectColorIndex == 1 || selectColorIndex == -1) {
                            if (selectColorIndex == 1) {
                                origleIndex = 1;
                            }
                        } else {
                            String val = listIdphotoColors.get(selectColorIndex).getVal();
                            List<IdphotoColor> idphotoColorByCloudIDs = daoManager.getIdphotoColorByCloudIDs(takeList);
                            origleIndex = 0;
                            int size = idphotoColorByCloudIDs.size();
                            // If several entries share the value, the last match wins.
                            for (int i = 0; i < size; i++) {
                                if (idphotoColorByCloudIDs.get(i).getVal().equals(val)) {
                                    // the two built-in buttons come before the stored colours
                                    origleIndex = i + 2;
                                }
                            }
                            // A stored colour the new size does not allow falls back to the
                            // transparent cutout button.
                            if (origleIndex == 0) {
                                origleIndex = 1;
                            }
                        }

                        listIdphotoColors = new ArrayList<>();
                        // The list is replaced with the allowed colours; setIdphotoColos then puts
                        // the two built-in entries in front and adds the buttons again.
                        listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(takeList);

                        listColorBtns = new ArrayList<>();
                        llColors.removeAllViews();
                        setIdphotoColos();
                    }
                }

                // The image is redone for the new size. With the colour panel opened the
                // foreground path is used, otherwise a plain crop of the photo.
                if (originalBitmap != null) {
                    isWriteSave = false;
                    if (isColor) {
                        isMatting = true;

                        if (face != null) {
                            // Colour 0 crops the unmatted photo. For the untouched-photo size no
                            // PhotoProcessing crop is needed, so onPeopleCrop is called directly
                            // with the full bitmap.
                            if (selectColorIndex == 0) {
                                if (selectIndex == 0) {
                                    // watermarkH is the bitmap height less the face point's y and
                                    // the face height: a 1600 px high bitmap with y 500 and face
                                    // height 400 gives 700.
                                    watermarkH = (int) (originalBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                    onPeopleCrop(originalBitmap, ImageUtils.toWatermark(originalBitmap, getString(R.string.watermark), watermarkH), originalBitmap.getWidth(), originalBitmap.getHeight(), watermarkH, 0, true, "");
                                } else {
                                    photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), true);
                                }
                            } else {
                                // An existing foreground is cropped at once; without one, matting
                                // starts, and onPeopleMatting continues through setMatting, which
                                // crops because isMatting was set above.
                                if (originalMattingBitmap != null) {
                                    if (selectIndex > 0) {
                                        photoProcessing.cropBitmap(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), true);
                                    } else {
                                        watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                        onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true, "");
                                    }
                                } else {
                                    photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                                }
                            }
                        } else {
                            // With no face yet, analysis runs first; onFaceAnalyzer then starts
                            // matting and the chain ends in onPeopleCrop.
                            showLoadingTitle("制作中...");
                            photoProcessing.analyzerFace(originalBitmap);
                        }
                    } else {
                        if (face != null) {
                            isMatting = false;
                            if (selectIndex == 0) {
                                // Untouched-photo size with colour 0 is the initial state, so save
                                // flags are cleared and the photo is reloaded before drawing.
                                if (selectColorIndex == 0) {

                                    isWriteSave = false;
                                    isSave = false;
                                    cutBitmap = null;
                                    isColor = false;

                                    originalBitmap = ImageUtils.loadBitmap(photoPath, BaseApplication.width, BaseApplication.height);
                                }
                                watermarkH = (int) (originalBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                // Colour 0 gets an empty watermark text; any other colour gets the
                                // watermark string.
                                onPeopleCrop(originalBitmap, ImageUtils.toWatermark(originalBitmap, selectColorIndex == 0 ? "" : getString(R.string.watermark), watermarkH), originalBitmap.getWidth(), originalBitmap.getHeight(), watermarkH, 0, true, "");
                            } else {
                                // The last argument is true only when selectColorIndex is 0 or -1.
                                photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), selectColorIndex < 1);
                            }
                        } else {
                            showLoadingTitle("制作中...");
                            // isMatting is set so that a failed analysis or matting in the
                            // following chain is reported.
                            isMatting = true;
                            photoProcessing.analyzerFace(originalBitmap);
                        }
                    }
                }
            } else if (split[0].equals("color")) {

                // The tick is removed from the old button before the new index is read.
                if (selectColorIndex >= 0 && ivColorSelect != null && selectColorIndex < listIdphotoColors.size()) {
                    listColorBtns.get(selectColorIndex).removeView(ivColorSelect);
                }

                selectColorIndex = Integer.valueOf(split[1]);
                // Colour 0 on the untouched-photo size goes back to the raw photo: the preview is
                // drawn at once while face analysis reruns in the background, and Reset is
                // disabled as in the initial state.
                if (selectColorIndex == 0) {
                    if (selectIndex == 0) {
                        originalBitmap = ImageUtils.loadBitmap(photoPath, BaseApplication.width, BaseApplication.height);
                        wCutBitmap = originalBitmap;
                        photoProcessing.analyzerFace(originalBitmap);
                        setIdphoto();

                        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
                        tvReset.setEnabled(false);

                        tvWatter.setVisibility(View.GONE);
                        tvWatterBG.setVisibility(View.GONE);
                    } else {
                        tvReset.setTextColor(ContextCompat.getColor(this, R.color.white));
                        tvReset.setEnabled(true);

                        // Colour 0 on a stored size crops the unmatted photo, with true as the
                        // last argument.
                        photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), true);
                    }
                } else {
                    // Stored colours and the cutout need the foreground. The colour itself shows
                    // through from rlIdphoto's background, which setSelectColorBtn sets behind the
                    // cutout image.
                    if (originalMattingBitmap != null) {
                        if (selectIndex > 0) {
                            photoProcessing.cropBitmap(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), false);
                        } else {
                            watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                            onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true, "");
                        }
                    } else {
                        photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                    }

                    tvReset.setTextColor(ContextCompat.getColor(this, R.color.white));
                    tvReset.setEnabled(true);

                    tvWatter.setVisibility(View.VISIBLE);
                    tvWatterBG.setVisibility(View.VISIBLE);
                }
                // Adds the tick to the newly chosen button and sets the frame background for it.
                setSelectColorBtn();
            }
        }
    }

    /**
     * Adds a new tick view to the chosen button on each call, so the caller must have removed the
     * old one first. An index beyond the list does nothing, and any exception, such as a value
     * Color.parseColor cannot read, is caught and ignored.
     */
    private void setSelectColorBtn() {
        try {
            if (selectColorIndex >= listIdphotoColors.size()) {
                return;
            }

            ivColorSelect = new ImageView(this);
            ivColorSelect.setImageResource(R.mipmap.icon_color_selected);
            long cloudId = listIdphotoColors.get(selectColorIndex).getCloudId();
            // The tick is tinted theme_gary for cloud ID 0 or 2 and for button 1, and white for
            // all others.
            ivColorSelect.setImageTintList(ColorStateList.valueOf(cloudId == 2 || cloudId == 0 || cloudId == 2 || selectColorIndex == 1 ? ContextCompat.getColor(this, R.color.theme_gary) : Color.WHITE));
            RelativeLayout.LayoutParams lpColorSelect = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            lpColorSelect.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivColorSelect.setLayoutParams(lpColorSelect);
            listColorBtns.get(selectColorIndex).addView(ivColorSelect);

            // Button 1 shows a transparent frame, button 0 leaves the frame background as it is,
            // and any other button paints its stored colour value.
            if (selectColorIndex == 1) {
                rlIdphoto.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
            } else if (selectColorIndex != 0) {
                rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(selectColorIndex).getVal()));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_matting);
    }

    @Override
    public void initViews() {
        super.initViews();
        llInchs = findViewById(R.id.llInchs);
        tvReset = findViewById(R.id.tvReset);
        tvFill = findViewById(R.id.tvFill);
        rlIdphoto = findViewById(R.id.rlIdphoto);
        ivIdphoto = findViewById(R.id.ivIdphoto);
        rlBgBack = findViewById(R.id.rlBgBack);
        llColors = findViewById(R.id.llColors);
        llColor = findViewById(R.id.llColor);
        llInch = findViewById(R.id.llInch);
        hsvColor = findViewById(R.id.hsvColor);
        llColor.setVisibility(View.GONE);

        tvWatter = findViewById(R.id.tvWatter);
        tvWatterBG = findViewById(R.id.tvWatterBg);
        tvWatter.setVisibility(View.GONE);
        tvWatterBG.setVisibility(View.GONE);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.home_crop));
        setRightBtn(getString(R.string.idphoto_save));

        // The photo path comes only from the launching intent; an empty or missing file leaves
        // originalBitmap null, and loadIdphoto then returns without drawing.
        photoPath = getIntent().getStringExtra("photoPath");
        daoManager = DaoManager.getInstance(this);

        // MaxInchWidth is the screen width less 64dp and is shared by four size cells; MaxWidth,
        // the width less 32dp, is the widest the preview frame may get.
        MaxInchWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 64);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 32);
        // Preview height is the screen height less the size row (cell height MaxInchWidth*3/16), the
        // title bar (TopHeaderView, width-scaled by 264/1125) and 215dp of fixed chrome. For
        // example, width 1080 gives 1080*264/1125 = 253px for the title bar.
        MaxHeight = BaseApplication.height - MaxInchWidth * 3 / 16 - BaseApplication.width * TopHeaderView.TOPHEIGHT / TopHeaderView.TOPWIDTH - (int) DisplayUtils.dp2px(this, 215);

        photoProcessing = PhotoProcessing.getInstance(this);

        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);

        // The working folders are created here, before any callback can write into them.
        setPhotoPath();
    }

    /**
     * Reads the stored colours and moves the entry at position 1 to the front, so [A, B, C]
     * becomes [B, A, C]. An empty store triggers a server request whose reply comes back through
     * onSuccess and handler code 1, which calls this method again.
     */
    private void getColorLists() {
        listIdphotoColors = daoManager.getIdphotoColorLists(null);
        if (listIdphotoColors.size() > 1) {
            IdphotoColor idphotoColor = listIdphotoColors.get(1);
            listIdphotoColors.remove(1);
            listIdphotoColors.add(0, idphotoColor);
        }
        if (listIdphotoColors == null || listIdphotoColors.size() == 0) {
            getIdphotoColorLists();
        } else {
            setIdphotoColos();
        }
    }

    private void getIdphotoColorLists() {
        // The request's result reaches onSuccess, which posts it to handler as code 1.
        sendParams(apiAskService.idphotoColorLists(), LoadingConfig.SUBMITLOAD);
    }

    private void setPhotoPath() {
        // A new key per screen keeps this session's files apart from earlier ones in the same
        // folders.
        idphotoName = KeyUtils.getKey();
        // The four folders hold the foreground (original), the crop (idphoto), the watermarked
        // crop (widphoto) and the face JSON (face); the paths are static PathConfig fields, and
        // back() deletes them again.
        PathConfig.mattingOriginalPath = BaseApplication.AppPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
            FileUtils.makeFolders(PathConfig.mattingOriginalPath);
        }

        PathConfig.mattingPath = BaseApplication.AppPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingPath)) {
            FileUtils.makeFolders(PathConfig.mattingPath);
        }
        PathConfig.mattingWatermarkPath = BaseApplication.AppPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
        }
        PathConfig.facePath = BaseApplication.AppPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) {
            FileUtils.makeFolders(PathConfig.facePath);
        }
    }

    @Override
    public void setDatas() {
        // selectIndex must be 0 before setInchLists, which highlights the cell at that index; the
        // photo loads next, and the colour row is built last.
        selectIndex = 0;
        setInchLists(true);
        loadIdphoto(photoPath);
        getColorLists();
    }

    /**
     * Shows the photo at once and starts face analysis; onFaceAnalyzer then stores the face and
     * starts matting in the background.
     */
    private void loadIdphoto(String imgUrl) {
        if (StringUtils.isEmpty(imgUrl) || !FileUtils.isFileExist(imgUrl)) {
            return;
        }
        Bitmap bitmap = ImageUtils.loadBitmap(imgUrl, BaseApplication.width, BaseApplication.height);
        if (bitmap != null) {
            originalBitmap = bitmap;
            photoProcessing.analyzerFace(bitmap);

            wCutBitmap = bitmap;

            setIdphoto();
        }
    }

    /**
     * Builds one button per colour, with button i bound to listIdphotoColors entry i through the
     * tag "color:i", so the two built-in entries must be put in front before the loop.
     */
    private void setIdphotoColos() {
        if (listIdphotoColors != null) {

            listColorBtns = new ArrayList<>();

            int btnCount = listIdphotoColors.size();
            IdphotoColor colorIdPhoto = new IdphotoColor();
            ImageUtils.loadBitmap(photoPath, BaseApplication.width, BaseApplication.height);
            colorIdPhoto.setVal("#f6f6f6");

            colorIdPhoto.setId(0L);
            colorIdPhoto.setCloudId(0L);
            // Each button is a square sized so about five fit across: a width of 1080 px at
            // density 3 gives (1080 - 342) / 5 = 147 px.
            colorSize = (int) (BaseApplication.width - DisplayUtils.dp2px(this, 114)) / 5;
            listIdphotoColors.add(0, colorIdPhoto);

            IdphotoColor colorIdPhotoBlue = new IdphotoColor();
            colorIdPhotoBlue.setVal("#f8f8f8");
            colorIdPhotoBlue.setId(1L);
            colorIdPhotoBlue.setCloudId(1L);
            colorSize = (int) (BaseApplication.width - DisplayUtils.dp2px(this, 114)) / 5;
            listIdphotoColors.add(1, colorIdPhotoBlue);

            // Two buttons more than the stored colours, one for each built-in entry added above.
            btnCount = btnCount + 1 + 1;

            RelativeLayout.LayoutParams lpViewCellBack = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lpViewCellBack.addRule(RelativeLayout.CENTER_IN_PARENT);

            LinearLayout.LayoutParams lpCellColor = new LinearLayout.LayoutParams(colorSize, colorSize);
            lpCellColor.setMargins((int) DisplayUtils.dp2px(this, 10), 0, 0, 0);

            for (int i = 0; i < btnCount; i++) {
                RelativeLayout rlColor = new RelativeLayout(this);
                // The last button gets its own params with a 16dp right margin; a new object is
                // needed because the earlier buttons share the first one.
                if (i == btnCount - 1) {
                    lpCellColor = new LinearLayout.LayoutParams(colorSize, colorSize);
                    lpCellColor.setMargins((int) DisplayUtils.dp2px(this, 10), 0, (int) DisplayUtils.dp2px(this, 16), 0);
                }
                rlColor.setLayoutParams(lpCellColor);
                rlColor.setBackgroundResource(R.drawable.color_radis_bg);
                RadisBorderView viewCellBack = new RadisBorderView(this);
                viewCellBack.setLayoutParams(lpViewCellBack);
                // Button 1 shows a background image instead of a colour fill, marking it as the
                // transparent cutout.
                if (i == 1) {
                    viewCellBack.setBackgroundResource(R.mipmap.scaning_bg_light);
                } else {
                    viewCellBack.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));
                }
                viewCellBack.setRadis(5);
                rlColor.addView(viewCellBack);

                rlColor.setTag("color:" + i);
                rlColor.setOnClickListener(this);
                listColorBtns.add(rlColor);
                llColors.addView(rlColor);
            }

            // Restores the selection chosen in handleClick, then clears origleIndex so a later
            // rebuild starts from 0.
            selectColorIndex = origleIndex;
            origleIndex = 0;
            setSelectColorBtn();
        }
    }

    /**
     * Sizes the preview: rlIdphoto is the frame that carries the background colour, and ivIdphoto
     * holds wCutBitmap, centred horizontally and pinned to the frame's bottom. Integer division
     * rounds every size down.
     */
    private void setIdphoto() {
        if (wCutBitmap == null) {
            return;
        }

        RelativeLayout.LayoutParams idphotoOrigleParams = null, idphotoParams = null;
        // The untouched-photo size fits the bitmap inside MaxWidth by MaxHeight: a 1000x1500
        // bitmap with MaxWidth 1016 and MaxHeight 1200 would be 1524 high, so it becomes 800x1200;
        // frame and image get the same size.
        if (selectIndex <= 0) {
            int iphotoW = MaxWidth;
            int iphotoH = wCutBitmap.getHeight() * MaxWidth / wCutBitmap.getWidth();

            if (iphotoH > MaxHeight) {
                iphotoW = wCutBitmap.getWidth() * MaxHeight / wCutBitmap.getHeight();
                iphotoH = MaxHeight;
            }

            idphotoParams = new RelativeLayout.LayoutParams(iphotoW, iphotoH);
            idphotoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            idphotoOrigleParams = new RelativeLayout.LayoutParams(iphotoW, iphotoH);
            idphotoOrigleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            idphotoOrigleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            // A stored size gives the frame the target's pixel ratio: 295x413 at MaxWidth 1016
            // would be 1422 high, so with MaxHeight 1200 it becomes 857x1200.
            int inchH = MaxWidth * listIdphotos.get(selectIndex).getPHeight() / listIdphotos.get(selectIndex).getPWidth();
            int inchW = MaxWidth;
            // A frame taller than MaxHeight is fitted to the height instead.
            if (inchH > MaxHeight) {
                inchW = MaxHeight * listIdphotos.get(selectIndex).getPWidth() / listIdphotos.get(selectIndex).getPHeight();
                inchH = MaxHeight;
            }

            idphotoParams = new RelativeLayout.LayoutParams(inchW, inchH);
            idphotoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The image takes the frame's width and the bitmap's own ratio for its height.
            int iphotoH = inchW * wCutBitmap.getHeight() / wCutBitmap.getWidth();
            idphotoOrigleParams = new RelativeLayout.LayoutParams(inchW, iphotoH);
            idphotoOrigleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            idphotoOrigleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (idphotoParams != null) {
            rlIdphoto.setLayoutParams(idphotoParams);
        }
        if (idphotoOrigleParams != null) {
            ivIdphoto.setLayoutParams(idphotoOrigleParams);
        }
        ivIdphoto.setImageBitmap(wCutBitmap);
    }

    /**
     * Fills the size row from the store and adds the synthetic untouched-photo entry first. An
     * empty store returns before any cells or listInchItemViews are created.
     */
    private void setInchLists(boolean isDao) {
        listIdphotos = daoManager.getIdphotoLists(!isDao, null);
        if (listIdphotos == null || listIdphotos.size() == 0) {
            return;
        }

        Idphoto idphotoOrigle = new Idphoto();
        idphotoOrigle.setName("原图");
        listIdphotos.add(0, idphotoOrigle);

        int idphotoSize = listIdphotos.size();
        // A cell's height is three quarters of its width, so the row height matches the
        // MaxInchWidth*3/16 term in MaxHeight: MaxInchWidth 888 gives 222x166 cells.
        int inchW = MaxInchWidth / 4;
        int inchMargin = (int) DisplayUtils.dp2px(this, 9);
        int cellInchH = inchW * 3 / 4;
        LinearLayout.LayoutParams lpCell = new LinearLayout.LayoutParams(inchW, cellInchH);
        lpCell.setMargins(0, 0, inchMargin, 0);

        RelativeLayout.LayoutParams lpInchItemView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpInchItemView.addRule(RelativeLayout.CENTER_IN_PARENT);
        listInchItemViews = new ArrayList<>();
        for (int i = 0; i < idphotoSize; i++) {
            RelativeLayout rlCell = new RelativeLayout(this);
            rlCell.setBackgroundResource(R.drawable.beauty_bg);
            // The last cell gets its own params with a 17dp right margin, so the shared params of
            // earlier cells stay unchanged.
            if (i == idphotoSize - 1) {
                lpCell = new LinearLayout.LayoutParams(inchW, cellInchH);
                lpCell.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 17), 0);
            }
            rlCell.setLayoutParams(lpCell);

            InchItemView inchItemView = new InchItemView(this);
            inchItemView.setName(listIdphotos.get(i).getName());
            inchItemView.setColor(ContextCompat.getColor(this, R.color.white));
            // Stored sizes show their pixel size, such as "295×413px"; the synthetic entry has no
            // size and shows fixed text.
            if (i > 0) {
                inchItemView.setDesc(listIdphotos.get(i).getPWidth() + "×" + listIdphotos.get(i).getPHeight() + "px");
            } else {
                inchItemView.setDesc("原照片大小");
            }
            inchItemView.setLayoutParams(lpInchItemView);
            rlCell.addView(inchItemView);
            listInchItemViews.add(inchItemView);

            rlCell.setTag("inch:" + i);
            rlCell.setOnClickListener(this);
            llInchs.addView(rlCell);
        }

        int paddingView = (int) DisplayUtils.dp2px(this, 7);
        int wView = (int) DisplayUtils.dp2px(this, 24);
        RelativeLayout.LayoutParams lpBackView = new RelativeLayout.LayoutParams(wView, paddingView + cellInchH);
        rlBgBack.setLayoutParams(lpBackView);

        // Both panels get the same height, cell height plus 58dp, so switching between them keeps
        // the layout height unchanged.
        int hLayout = cellInchH + (int) DisplayUtils.dp2px(this, 58);
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hLayout);
        llInch.setLayoutParams(lpLayout);
        llColor.setLayoutParams(lpLayout);

        // Highlights the cell at selectIndex, which setDatas set to 0 first.
        listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
        listInchItemViews.get(selectIndex).setBackgroundResource(R.drawable.inch_select_bg);
    }

    @Override
    public void setListener() {
        // Only the fixed views are wired here; size and colour buttons set this listener when they
        // are created.
        tvReset.setOnClickListener(this);
        tvFill.setOnClickListener(this);
        rlBgBack.setOnClickListener(this);
    }

    @Override
    public void onBack() {
        // Once crop files are written, leaving asks for confirmation; the dialog closes neither on
        // back nor on an outside touch, so only confirming leaves the screen.
        if (isWriteSave) {
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要放弃当前操作吗？", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    back();
                                }
                            }
                    ).show();
        } else {
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with a repeat count of 0, goes to onBack; repeats from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the working folders on a worker thread and finishes at once without waiting for the
     * deletion; errors from the deletion are caught and ignored.
     */
    private void back() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
        finish();
    }

    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess, String message) {
        // More than one face or a null face list opens a dialog that leaves the screen; a failed
        // analysis only shows the message.
        if (isSuccess) {
            if (faces != null) {
                if (faces.size() > 1) {
                    hanldeScanFail(getString(R.string.over_face));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The face is kept for later crops and written as JSON through
                                // Gson, replacing any earlier file of the same name; matting then
                                // gets a mutable copy so originalBitmap itself is not handed on.
                                face = faces.get(0);
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json", new Gson().toJson(face), false);

                                if (originalBitmap != null) {
                                    photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            } else {
                hanldeScanFail(getString(R.string.no_face));
            }
        } else {
            sendFailMsg(message);
        }
    }

    /**
     * Ends a pending save and closes its loading title, then shows a dialog whose only action
     * leaves the screen through back().
     */
    private void hanldeScanFail(String msg) {
        if (isSave) {
            isSave = false;
            handler.sendEmptyMessage(1002);
        }
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, msg, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                back();
                            }
                        }
                        , true).show();
    }

    /**
     * Can be called from any thread, since it only posts to handler: it ends a pending save and
     * closes the loading title, then shows the text 50 ms later. The msg field is overwritten on
     * each call.
     */
    private void sendFailMsg(String obj) {
        if (isSave) {
            isSave = false;
            handler.sendEmptyMessage(1002);
        }
        msg = new Message();
        msg.what = 1001;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, 50);
    }

    @Override
    public void onPeopleMatting(MLImageSegmentation mlImageSegmentation, boolean isSuccess, String message) {
        // The foreground always goes to setMatting, but failures are reported only while isMatting
        // is set, so the matting started after the first analysis fails silently.
        if (isSuccess) {
            if (mlImageSegmentation != null) {
                if (mlImageSegmentation.getForeground() != null) {
                    setMatting(mlImageSegmentation.getForeground());
                } else {
                    if (isMatting) {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                }
            } else {
                if (isMatting) {
                    sendFailMsg(getString(R.string.fail_matting));
                }
            }
        } else {
            if (isMatting) {
                sendFailMsg(message);
            }
        }
    }

    /**
     * On a worker thread, keeps the foreground, replaces its PNG in the original folder and, if
     * isMatting is set and a face exists, crops it for the current size. For the untouched-photo
     * size onPeopleCrop is then called on this worker thread, which is why it reaches the views
     * only through handler.
     */
    private void setMatting(Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    originalMattingBitmap = bitmap;
                    if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingOriginalPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingOriginalPath + idphotoName + ".png", originalMattingBitmap);

                    if (isMatting) {
                        if (selectIndex > 0) {
                            if (face != null) {
                                photoProcessing.cropBitmap(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), false);
                            }
                        } else {
                            if (face != null) {
                                watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    if (isMatting) {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                }
            }
        }).start();
    }

    /**
     * Called both by PhotoProcessing and directly for the untouched-photo size. The preview gets
     * the watermarked bitmap when one is given, otherwise a copy of the plain crop, and isMatting
     * is cleared so later matting results do not redraw the preview.
     */
    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap bitmapWatermark, int width, int height, int offsetH, int offsetS, boolean isSuccess, String message) {
        if (isSuccess) {
            if (bitmap != null) {
                watermarkH = offsetH;
                wCutBitmap = bitmapWatermark != null ? bitmapWatermark : bitmap.copy(bitmap.getConfig(), true);
                cutBitmap = bitmap;

                // During a save the redraw waits until goSave has run, a few lines below.
                if (!isSave) {
                    handler.sendEmptyMessage(MATTING_SUCCESS);
                }

                isMatting = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Old files of this session are removed before the new ones are
                            // written.
                            if (FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingPath + idphotoName + ".png");
                            }

                            if (FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
                            }
                            boolean written = true;
                            if (bitmapWatermark != null) {
                                written = ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", bitmapWatermark);
                            }

                            written = ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", bitmap) && written;

                            // This flag is set only after both files are written, so goSave opens
                            // the next screen only once the files exist. A failed write ends a
                            // pending save with a message.
                            isWriteSave = written;
                            if (!written && isSave) {
                                sendFailMsg(getString(R.string.fail_matting));
                            }

                            // sendFailMsg above has already cleared isSave after a failed write,
                            // so only a successful write gets here. After 400 ms on the handler's
                            // thread, goSave finds isWriteSave and cutBitmap set and opens the
                            // next screen.
                            if (isSave) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSave = false;
                                        goSave();
                                        handler.sendEmptyMessage(MATTING_SUCCESS);
                                    }
                                }, 400);
                            }
                        } catch (Exception e) {
                            if (isSave) {
                                sendFailMsg(getString(R.string.fail_matting));
                            }
                        }
                    }
                }).start();

            } else {
                sendFailMsg(getString(R.string.fail_matting));
            }
        } else {
            sendFailMsg(message);
        }
    }

    @Override
    public void onAppropriate(boolean isSuccess) {
        // Any call, whatever isSuccess holds, ends a pending save and shows the appropriate_fail
        // message.
        if (isSave) {
            isSave = false;
            handler.sendEmptyMessage(1002);
        }
        sendFailMsg(getString(R.string.appropriate_fail));
    }

    @Override
    public void onRightClick() {
        // The initial state, with the untouched-photo size and colour 0, is refused with the
        // prompt to pick a size.
        if (selectIndex == 0 && selectColorIndex == 0) {
            sendFailMsg("请选择抠图尺寸");
        } else {
            goSave();
        }
    }

    private void goSave() {
        // Fast path when the files are written: opens the save screen with the size ID, the
        // session key, isMatting 1 only for button 1, colorId only for stored colours, and type 1,
        // 2 or 3 for colour 0, 1 or higher; selectColorIndex 3 gives type 3 with entry 3's ID.
        if (isWriteSave && cutBitmap != null) {
            intent = new Intent(IdphotoCropEditActivity.this, IdphotoSavePrintActivity.class);
            intent.putExtra("id", listIdphotos.get(selectIndex).getId());
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", idphotoName);
            intent.putExtra("isMatting", selectColorIndex == 1 ? 1 : 0);
            if (selectColorIndex > 1) {
                intent.putExtra("colorId", listIdphotoColors.get(selectColorIndex).getId());
            }
            intent.putExtra("type", selectColorIndex == 0 ? 1 : selectColorIndex == 1 ? 2 : 3);
            Jump(intent);
            // The loading title is closed 3 s later through handler code 1002.
            handler.sendEmptyMessageDelayed(1002, 3000);
            return;
        }

        // Slow path: marks the save, shows a loading title and reruns from the furthest cached
        // stage; onPeopleCrop then writes the files and calls goSave again.
        isSave = true;

        showLoadingTitle("保存中...");
        isWriteSave = false;
        isMatting = true;

        // A cached foreground is cropped at once, a face alone starts matting, and without a face,
        // analysis starts the whole chain.
        if (face != null) {
            if (originalMattingBitmap != null) {
                if (selectIndex > 0) {
                    photoProcessing.cropBitmap(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), false);
                } else {
                    watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                    onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true, "");
                }
            } else {
                photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
            }
        } else {
            photoProcessing.analyzerFace(originalBitmap);
        }
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // Only a colour list body gets code 1; any other body keeps Message's default code 0,
        // which handler does not handle.
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
