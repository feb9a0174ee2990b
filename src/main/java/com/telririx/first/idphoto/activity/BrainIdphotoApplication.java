/*
 * Runs the app's start-up work. On creation it first makes sure a persistent photo ID exists, then
 * sets up the downloader, the beauty filter and the popup theme. It then fills the static
 * PathConfig fields with directories under AppPath, creating any that are missing, and finally
 * clears overtime orders through DaoManager. Crash reporting and the matting engine are started
 * only when SharedUtils reports that the privacy agreement was accepted. Because the PathConfig
 * fields are static, they keep these values for the rest of the process once onCreate has run.
 */
package com.telririx.first.idphoto.activity;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.lxj.xpopup.XPopup;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.lib.utils.MD5Utils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.tencent.bugly.crashreport.CrashReport;

public class BrainIdphotoApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        setPhotoID();
        init();
        initPath();
        // Crash reporting starts only after the agreement was accepted; otherwise nothing is set
        // up for it in this process.
        if (SharedUtils.getAgreement(this)) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        // Runs on every launch, after the paths are set, and removes the orders that the DAO
        // treats as overtime.
        DaoManager.getInstance(this).delOvertimeOrder();
    }

    /**
     * 初始化地址
     */
    private void initPath() {
        // Every directory follows the same pattern: build the path from AppPath with a trailing
        // slash so callers can append file names, then create it if it is absent. An exception at
        // any step skips all later assignments, and those PathConfig fields keep their previous
        // values.
        try {
            PathConfig.photoPath = AppPath + "/photo/original/";
            if (!FileUtils.isFolderExist(PathConfig.photoPath)) {
                FileUtils.makeFolders(PathConfig.photoPath);
            }

            // Matting output is split into plain and watermarked folders, e.g. /matting/idphoto/
            // next to /matting/widphoto/.
            PathConfig.mattingOriginalPath = AppPath + "/matting/original/";
            if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                FileUtils.makeFolders(PathConfig.mattingOriginalPath);
            }

            PathConfig.mattingPath = AppPath + "/matting/idphoto/";
            if (!FileUtils.isFolderExist(PathConfig.mattingPath)) {
                FileUtils.makeFolders(PathConfig.mattingPath);
            }

            PathConfig.mattingWatermarkPath = AppPath + "/matting/widphoto/";
            if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
            }

            PathConfig.facePath = AppPath + "/matting/face/";
            if (!FileUtils.isFolderExist(PathConfig.facePath)) {
                FileUtils.makeFolders(PathConfig.facePath);
            }

            PathConfig.mattingBeautyPath = AppPath + "/matting/beauty/";
            if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                FileUtils.makeFolders(PathConfig.mattingBeautyPath);
            }

            PathConfig.mattingBeautyWatermarkPath = AppPath + "/matting/wbeauty/";
            if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
            }

            PathConfig.mattingCropPath = AppPath + "/matting/crop/";
            if (!FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                FileUtils.makeFolders(PathConfig.mattingCropPath);
            }

            PathConfig.mattingCropWatermarkPath = AppPath + "/matting/wcrop/";
            if (!FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingCropWatermarkPath);
            }

            PathConfig.mattingInchPath = AppPath + "/matting/inch/";
            if (!FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                FileUtils.makeFolders(PathConfig.mattingInchPath);
            }

            PathConfig.mattingInchWatermarkPath = AppPath + "/matting/winch/";
            if (!FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingInchWatermarkPath);
            }

            PathConfig.mattingInchOnePath = AppPath + "/matting/oinch/";
            if (!FileUtils.isFolderExist(PathConfig.mattingInchOnePath)) {
                FileUtils.makeFolders(PathConfig.mattingInchOnePath);
            }

            // Order images use their own tree under /order/, again pairing each plain folder with
            // a w-prefixed watermarked one.
            PathConfig.orderOriginalPath = AppPath + "/order/origi/";
            if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath)) {
                FileUtils.makeFolders(PathConfig.orderOriginalPath);
            }

            PathConfig.orderCutPath = AppPath + "/order/cut/";
            if (!FileUtils.isFolderExist(PathConfig.orderCutPath)) {
                FileUtils.makeFolders(PathConfig.orderCutPath);
            }

            PathConfig.orderCutWatermarkPath = AppPath + "/order/wcut/";
            if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
            }

            PathConfig.orderCCutPath = AppPath + "/order/crop/";
            if (!FileUtils.isFolderExist(PathConfig.orderCCutPath)) {
                FileUtils.makeFolders(PathConfig.orderCCutPath);
            }

            PathConfig.orderCCutWatermarkPath = AppPath + "/order/wcrop/";
            if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
            }

            PathConfig.orderPhotoPath = AppPath + "/order/photo/";
            if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath)) {
                FileUtils.makeFolders(PathConfig.orderPhotoPath);
            }

            PathConfig.orderWatermarkPhotoPath = AppPath + "/order/wphoto/";
            if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)) {
                FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
            }

            // Unlike the others, this public Pictures folder named after the app is only assigned
            // here and is not created.
            PathConfig.picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        } catch (Exception e) {

        }
    }

    private void init() {
        // If any step throws, the steps after it are skipped and start-up continues without
        // reporting it.
        try {
            FileDownloader.setup(this);
            // The call is made only to create the beauty singleton eagerly at start-up. It is not
            // gated on the agreement, unlike the matting engine below.
            BeautyProcessing.getInstance();
            // 同意隐私协议后才加载抠图
            if(SharedUtils.getAgreement(this)) {
                PhotoProcessing.getInstance();
            }

            XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_black));
        } catch (Exception e) {

        }
    }

    private void setPhotoID() {
        if (StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
            // Builds a key from the current time, hashes it and prefixes "T". With a 32-character
            // hex digest the string is 33 characters long, and substring keeps the first 31: "T"
            // plus 30 digest characters. The ID is written only when none is stored, so later
            // launches keep the same value.
            SharedUtils.setPhotoID(this, ("T" + MD5Utils.stringToMD5(KeyUtils.getKey("CODE", System.currentTimeMillis()))).substring(0, 31));
        }
    }
}
