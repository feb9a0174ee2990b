/*
 * Shows one ID-photo spec, read from the local database by the long "id" extra, and lets the user
 * take or pick one photo for it. Tapping the choose area opens a popup. The user's choice sets
 * chooseType and asks for camera or storage permission. A granted permission reaches onPermission,
 * which opens the camera or the gallery according to chooseType. The selector's result goes to
 * MeOnResultCallbackListener, which picks a file path and hands it to goHandlePhoto; that copies
 * the file into PathConfig.photoPath, opens DetectionScanActivity with the id and the copy's path,
 * and finishes this screen.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.config.PictureSelectorStyleConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.engine.GlideEngine;
import com.telririx.first.idphoto.engine.ImageFileCompressEngine;
import com.telririx.first.idphoto.engine.MeSandboxFileEngine;
import com.telririx.first.idphoto.view.OpenFileView;
import com.telririx.first.idphoto.view.PermissionView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.UriUtils;
import com.zenmelin.base.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 证件照规格详情：显示一个规格（本地 id），拍照或从相册选择照片后交给 DetectionScanActivity 制作
 */
public class IdphotoDetailsActivity extends IdphotoBaseActivity implements OnPermissionDeniedListener {
    /**
     * Filled from the spec in setDatas; they stay empty when no spec matches the id.
     */
    private TextView tvName, tvPixel, tvSize, tvDpi, tvFormat;
    private LinearLayout llColors;
    private RelativeLayout rlChoose;

    /**
     * Both popups are built once in initViews and reused on every tap; their listeners are
     * replaced each time they are shown.
     */
    private OpenFileView openFileView;
    private PermissionView permissionView;

    private DaoManager daoManager;
    /**
     * Null when the database has no spec for id; setDatas and the choose button both stop early in
     * that case.
     */
    private Idphoto idphoto;
    /**
     * Read from the "id" extra, which is 0 when the extra is absent, and passed unchanged to
     * DetectionScanActivity.
     */
    private long id;

    //1 拍照，2 相册
    private int chooseType = 1;

    /**
     * The engines and the style are created once in initDatas and shared by the camera and gallery
     * calls.
     */
    private CompressFileEngine compressFileEngine;
    private ImageEngine imageEngine;
    private UriToFileTransformEngine uriToFileTransformEngine;
    private PictureSelectorStyle selectorStyle;
    /**
     * One listener instance receives the results from both the camera and the gallery.
     */
    private MeOnResultCallbackListener meOnResultCallbackListener;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_details);
    }

    @Override
    public void initViews() {
        // The base class sets up the title bar before this screen looks up its own views.
        super.initViews();
        tvName = findViewById(R.id.tvName);
        tvPixel = findViewById(R.id.tvPixel);
        tvSize = findViewById(R.id.tvSize);
        tvDpi = findViewById(R.id.tvDpi);
        tvFormat = findViewById(R.id.tvFormat);
        llColors = findViewById(R.id.llColors);
        rlChoose = findViewById(R.id.rlChoose);
        openFileView = new OpenFileView(this);
        permissionView = new PermissionView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_spec_details));
        id = getIntent().getLongExtra("id", 0);
        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);
        imageEngine = GlideEngine.createGlideEngine();
        compressFileEngine = new ImageFileCompressEngine();
        uriToFileTransformEngine = new MeSandboxFileEngine();
        selectorStyle = PictureSelectorStyleConfig.getPictureSelectorStyle(this);
        meOnResultCallbackListener = new MeOnResultCallbackListener();
    }

    @Override
    public void setDatas() {
        // Runs before the null check, so the original-photo folder is prepared even when the spec
        // is unknown.
        setPhotoPath();
        // An id with no local spec leaves the screen empty and the photo button inactive.
        if (idphoto == null) {
            return;
        }
        setFakeBoldText(tvName);
        tvName.setText(idphoto.getName());
        // A spec of 295 by 413 pixels and 25 by 35 mm shows "295×413px" and "25×35mm".
        tvPixel.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px");
        tvSize.setText(idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
        tvDpi.setText(idphoto.getDpi() + "dpi");
        // A null format and an empty size each drop out; format "JPG" with size "30KB" gives "JPG
        // 30KB", two spaces between them.
        tvFormat.setText((idphoto.getFileFormat() == null ? "" : idphoto.getFileFormat())
                + (TextUtils.isEmpty(idphoto.getFileSize()) ? "" : "  " + idphoto.getFileSize()));
        setIdphotoColors();
    }

    /**
     * 显示规格允许的背景色：bgColor 为逗号分隔的背景色云端 id
     */
    private void setIdphotoColors() {
        // An empty background list adds no swatches.
        if (TextUtils.isEmpty(idphoto.getBgColor())) {
            return;
        }
        // A value of "1,3" becomes ["1", "3"]; ids are not trimmed, so spaces around commas stay
        // part of each id.
        List<String> ids = Arrays.asList(idphoto.getBgColor().split(","));
        List<IdphotoColor> listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(ids);
        // A null result from the lookup adds no swatches.
        if (listIdphotoColors == null) {
            return;
        }
        // Each swatch is a 28dp square with a 12dp gap on its right.
        int colorSize = (int) DisplayUtils.dp2px(this, 28);
        for (IdphotoColor idphotoColor : listIdphotoColors) {
            View colorView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorSize, colorSize);
            params.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 12), 0);
            colorView.setLayoutParams(params);
            // mutate() gives each swatch its own drawable state, so setColor on one swatch does
            // not tint the resource drawable shared by the others.
            GradientDrawable square = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.color_edge).mutate();
            // Color.parseColor throws IllegalArgumentException for a value it cannot read, such as
            // one without a leading "#".
            square.setColor(Color.parseColor(idphotoColor.getVal()));
            colorView.setBackground(square);
            llColors.addView(colorView);
        }
    }

    /**
     * 原图文件夹，拍照或选图后的照片复制到这里
     */
    private void setPhotoPath() {
        // This overwrites the static path that other screens share, each time this screen loads
        // its data.
        PathConfig.photoPath = BaseApplication.AppPath + "/photo/original/";
        if (!FileUtils.isFolderExist(PathConfig.photoPath)) {
            FileUtils.makeFolders(PathConfig.photoPath);
        }
    }

    @Override
    public void setListener() {
        // Only the choose area is wired here; onClick tells views apart by id.
        rlChoose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlChoose://拍照或从相册选择
                // With no spec loaded, the tap is ignored.
                if (idphoto == null) {
                    return;
                }
                goSelectPicture(OpenFileView.CUSTOMER_PIC);
                break;
        }
    }

    private void goSelectPicture(int type) {
        openFileView.setType(type);
        // The listener is replaced on every tap, so its callbacks always set chooseType for this
        // screen.
        openFileView.setOnOPenFileListener(new OpenFileView.OnOpenFileListener() {
            @Override
            public void onTakePhoto(int type) {
                // Taking a photo asks for the camera (showPermission 2) and opens the camera;
                // choosing asks for storage (showPermission 1) and opens the gallery.
                chooseType = 1;
                showPermission(2);
            }

            @Override
            public void onSelectPhoto(int type) {
                chooseType = 2;
                showPermission(1);
            }
        });
        // The back key does not close the popup, but touching outside it does.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .asCustom(openFileView).show();
    }

    /**
     * 权限判断：1 存储，2 相机；第一次先说明用途，同意后才向系统申请
     */
    private void showPermission(int type) {
        String[] permisisons;
        // On Android 13 (TIRAMISU) and later, READ_MEDIA_IMAGES is added to the storage request.
        if (SdkVersionUtils.isTIRAMISU()) {
            permisisons = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            permisisons = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
        // A per-kind flag ("file" or "camera") records that the user has agreed to the
        // explanation; once it is set, the system request is made directly.
        boolean isPermission = SharedUtils.getPermission(this, type == 1 ? "file" : "camera");
        if (isPermission) {
            launchPermissions(type == 1 ? permisisons : new String[]{"android.permission.CAMERA"});
        } else {
            // The explanation popup appears each time until the user agrees.
            permissionView.setData("获取权限提醒", type == 1 ? R.mipmap.icon_permission_file : R.mipmap.icon_permission_camera, type == 1 ? "存储权限" : "相机权限", type == 1 ? "在选择相册时需要用到存储空间" : "在拍照时需要用到相机功能");
            permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
                @Override
                public void onAgreeYes() {
                    // The flag is saved before the system request, so the explanation is not shown
                    // again even if the system then denies the permission.
                    SharedUtils.setPermission(IdphotoDetailsActivity.this, type == 1 ? "file" : "camera", true);
                    launchPermissions(type == 1 ? permisisons : new String[]{"android.permission.CAMERA"});
                }

                @Override
                public void onAgressNo() {

                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(true)
                    .asCustom(permissionView).show();
        }
    }

    @Override
    protected void onPermission(Boolean isEnable) {
        // On a grant, the camera or gallery opens according to the chooseType set by the popup;
        // the base class is called in both cases.
        if (isEnable) {
            goPictureSelector();
        }
        super.onPermission(isEnable);
    }

    /**
     * 调用相机或相册，结果都回到 meOnResultCallbackListener
     */
    private void goPictureSelector() {
        // A chooseType of 1 opens the camera; any other value opens the gallery.
        if (chooseType == 1) {
            PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage())
                    .setCompressEngine(compressFileEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .setPermissionDeniedListener(this)
                    .forResult(meOnResultCallbackListener);
        } else {
            // The gallery is limited to a single still image: it has no camera tile, excludes GIFs
            // and returns as soon as one image is picked.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectorUIStyle(selectorStyle)
                    .setImageEngine(imageEngine)
                    .setCompressEngine(compressFileEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .setPermissionDeniedListener(this)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isDisplayCamera(false)
                    .isDirectReturnSingle(true)
                    .setMaxSelectNum(1)
                    .isGif(false)
                    .forResult(meOnResultCallbackListener);
        }
    }

    /**
     * 获取文件路径：依次取压缩、沙盒、原始路径
     */
    private class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // An empty result, or a null first item, is ignored.
            if (result == null || result.size() == 0 || result.get(0) == null) {
                return;
            }
            LocalMedia localMedia = result.get(0);
            // The path is chosen in this order: the compressed path, then the sandbox path, then
            // the item's own path.
            String path = localMedia.getPath();
            if (!TextUtils.isEmpty(localMedia.getCompressPath())) {
                path = localMedia.getCompressPath();
            } else if (!TextUtils.isEmpty(localMedia.getSandboxPath())) {
                path = localMedia.getSandboxPath();
            }
            if (!TextUtils.isEmpty(path) && path.startsWith("content://")) {
                path = UriUtils.getFileAbsolutePath(IdphotoDetailsActivity.this, Uri.parse(path));
            }
            goHandlePhoto(path);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 照片复制到原图文件夹，再去检测制作
     */
    private void goHandlePhoto(String path) {
        // A missing path, or a file that does not exist, shows a toast and keeps the user on this
        // screen.
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            ToastUtils.show(this, "照片已损坏！");
            return;
        }
        // The copy is named IMG_ plus the current time and always gets a .jpeg extension, whatever
        // the source format.
        String filePath = PathConfig.photoPath + "IMG_" + DateUtils.getCurrentTime() + ".jpeg";
        // A failed copy shows the same toast as a missing file.
        if (!FileUtils.copyFile(path, filePath)) {
            ToastUtils.show(this, "照片已损坏！");
            return;
        }
        // DetectionScanActivity receives the local spec id and the path of the copy, not the
        // original path.
        intent = new Intent(this, DetectionScanActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", filePath);
        Jump(intent);
        // The order screens reopen these details when they close, so this one does not stay below.
        finish();
    }

    @Override
    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
        // The message is chosen by comparing the first denied permission with the camera
        // permission; anything else is reported as file read and write.
        goAuthPermission(TextUtils.equals(permissionArray[0], PermissionConfig.CAMERA[0]) ? "相机权限" : "文件读写权限");
    }
}
