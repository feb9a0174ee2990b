/*
 * Shows a finished ID photo scaled to fit the screen, pre-renders single-photo and tiled sheet
 * images to disk in the background, and forwards the user to the save or print screen. initDatas
 * reads the intent extras and database records and sets the shared PathConfig folders. setDatas
 * then picks the image files, displays one, and a second later starts a silent render. Save and
 * print clicks reuse the rendered files when they exist; otherwise they show a loading title,
 * render on a worker thread and re-enter through the handler. Leaving deletes the generated
 * folders.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenmelin.base.util.FileUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoPrint;
import com.telririx.first.idphoto.utils.FileIdphotoUtils;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;

/**
 * setIdPhoto reads idphoto, idphotoName and the PathConfig folders, so it needs initDatas to have
 * filled them first.
 */
public class IdphotoSavePrintActivity extends BaseActivity {
    /**返回编辑*/
    private TextView tvBackEdit;
    /**打印*/
    private LinearLayout llPrint;
    /**
     * Hidden together with llPrint whenever printing is not offered.
     */
    private TextView llPrintShow;
    /**保存照片*/
    private LinearLayout llSave;
    private View viewStatus;
    private ImageView ivIdphoto;
    private RelativeLayout rlIdPhoto;
    private TextView tvSave,tvPrint;
    /**
     * Database keys taken from the intent; 0 means absent, and the matching record field then
     * stays null.
     */
    private long id,colorId;
    /**
     * Read from the intent and passed unchanged to the next screen; inside goGenerateInch the
     * parameter named type shadows this field.
     */
    private int type,isMatting;
    private String idphotoName,photoPath;
    private DaoManager daoManager;
    private Idphoto idphoto;
    private IdphotoPrint idphotoPrint;
    private IdphotoColor idphotoColor;
    /**
     * Preview area in pixels, computed once in initDatas and used by setIdphoto to fit the frame.
     */
    private int MaxWidth,MaxHeight;
    /**
     * The last bitmap shown in the preview and the source goGenerateInch draws from; while it is
     * null no rendering happens.
     */
    private Bitmap wBitmap;
    /**
     * Watermarked and plain source files, each preferring the beauty folder when a file with that
     * name exists there.
     */
    private String wphotoPath,bphotoPath;
    //生成拼图照片状态
    private boolean isSave = false;
    /**
     * Message codes for the handler: the first two re-enter save or print after a render, and
     * EPPHOTO clears the double-tap guards.
     */
    private static final int SAVE_PHOTO = 20001;
    private static final int EPPHOTO = 20002;
    private static final int PRINT_PHOTO = 20003;
    /**
     * Built during field setup on the main thread, so it runs on the main looper and lets the
     * render thread hand UI work back to it.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            // SAVE_PHOTO and PRINT_PHOTO arrive only after a render that requested them, so the
            // retried call normally finds isSave set and the files present and moves on instead of
            // rendering again.
            switch (msg.what){
                case SAVE_PHOTO:
                    titleDisMiss();
                    goSavePhoto();
                    break;
                case PRINT_PHOTO:
                    titleDisMiss();
                    goPrintPhoto();
                    break;
                case EPPHOTO:
                    isPphoto = false;
                    isEphoto = false;
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Each of the three registered views maps to one action; any other id does nothing.
        int viewId = view.getId();
        if (viewId == R.id.llSave) {
            goSavePhoto();
        } else if (viewId == R.id.llPrint) {
            goPrintPhoto();
        } else if (viewId == R.id.tvBackEdit) {
            back();
        }
    }
    /**
     * Set when the print screen is about to open, so repeated taps do nothing until EPPHOTO clears
     * it about one second later.
     */
    private boolean isPphoto = false;
    private void goPrintPhoto(){
        //绘制状态
        if(idphoto.getTypesetting().intValue() != 0 && idphoto.getPId().intValue() > 0){
            if(isPphoto){
                return;
            }
            // The existing sheet files are used only once a render has finished and both the
            // watermarked and plain sheets exist on disk.
            if(isSave &&
                    FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png") &&
                    FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
                isPphoto = true;
                // The screen opens after 100 ms, and the guard is released at 1000 ms, so taps in
                // between are dropped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent = new Intent(IdphotoSavePrintActivity.this, IdphotoPrintActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("colorId", colorId);
                        intent.putExtra("type", type);
                        intent.putExtra("idphotoName", idphotoName);
                        intent.putExtra("photoPath", photoPath);
                        intent.putExtra("isMatting", isMatting);
                        Jump(intent);
                    }
                }, 100L);
                handler.sendEmptyMessageDelayed(EPPHOTO,1000L);
            } else {
                // Type 2 makes the worker post PRINT_PHOTO when it is done, which removes the
                // loading title and calls this method again.
                showLoadingTitle("");
                goGenerateInch(true, 2);
            }
        }
    }

    private boolean isEphoto = false;
    /**
     * Unlike printing, saving runs for any record: the sheets must be ready only when typesetting
     * is exactly 1 with a positive PId, and other records go straight to the save screen.
     */
    private void goSavePhoto() {
        if(isEphoto){
            return;
        }
        // If the sheets are not ready, this renders them with type 1 and returns; the SAVE_PHOTO
        // message brings control back here.
        if(idphoto != null && idphoto.getTypesetting().intValue() == 1 && idphoto.getPId().intValue() > 0){
            if(!(isSave && FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png") &&
                    FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png"))) {
                showLoadingTitle("");
                goGenerateInch(true, 1);
                return;
            }
        }else if(idphoto == null){
            Bitmap bitmapC = BitmapFactory.decodeFile(bphotoPath);
            ImageUtils.writeFile(PathConfig.mattingInchOnePath + idphotoName + ".png", bitmapC);
        }
        // Blocks repeat taps until the EPPHOTO message arrives one second later.
        isEphoto = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                intent = new Intent(IdphotoSavePrintActivity.this, IdphotoSaveActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("colorId", colorId);
                intent.putExtra("type", type);
                intent.putExtra("idphotoName", idphotoName);
                intent.putExtra("isMatting", isMatting);
                intent.putExtra("photoPath", photoPath);
                Jump(intent);
            }
        }, 100L);
        handler.sendEmptyMessageDelayed(EPPHOTO,1000L);
    }
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_save_print);
    }

    @Override
    public void initViews() {
        tvBackEdit = (TextView) findViewById(R.id.tvBackEdit);
        llPrint = (LinearLayout) findViewById(R.id.llPrint);
        llSave = (LinearLayout) findViewById(R.id.llSave);
        viewStatus = findViewById(R.id.viewStatus);
        ivIdphoto = (ImageView) findViewById(R.id.ivIdphoto);
        rlIdPhoto = (RelativeLayout) findViewById(R.id.rlIdPhoto);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvPrint = (TextView) findViewById(R.id.tvPrint);
        llPrintShow = (TextView) findViewById(R.id.llPrintShow);
    }

    @Override
    public void initDatas() {
        // Missing extras fall back to 0, or null for the strings.
        id = getIntent().getLongExtra("id",0);
        colorId = getIntent().getLongExtra("colorId",0);
        photoPath = getIntent().getStringExtra("photoPath");
        idphotoName = getIntent().getStringExtra("idphotoName");
        type = getIntent().getIntExtra("type",0);
        isMatting = getIntent().getIntExtra("isMatting",0);
        daoManager = DaoManager.getInstance(IdphotoSavePrintActivity.this);
        // The screen height minus the status bar and 275 dp of surrounding UI, and the width minus
        // 70 dp of side margins. For example, on a 1080x2340 screen with density 3 and a 72 px
        // status bar, MaxHeight = 2340-72-825 = 1443 and MaxWidth = 1080-210 = 870.
        MaxHeight = BaseApplication.height - XPopupUtils.getStatusBarHeight() - (int) DisplayUtils.dp2px(this,132+143);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 35 + 35);
        if(id > 0){
            idphoto = daoManager.getIdphoto(id);
            if(idphoto != null){
                // The print layout is looked up by the record's PId used as a cloud id; if it is
                // not found, idphotoPrint stays null and goGenerateInch writes nothing.
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
            }
        }
        if(colorId > 0){
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }
        setPhotoPath();
    }
    /**
     * Assigns shared static folder paths under BaseApplication.AppPath and creates each folder
     * that does not exist; later steps build file names as folder + idphotoName + ".png".
     */
    private void setPhotoPath(){
        PathConfig.mattingInchPath = BaseApplication.AppPath + "/matting/inch/";
        if(!FileUtils.isFolderExist(PathConfig.mattingInchPath)){
            FileUtils.makeFolders(PathConfig.mattingInchPath);
        }
        PathConfig.mattingInchOnePath = BaseApplication.AppPath + "/matting/oinch/";
        if(!FileUtils.isFolderExist(PathConfig.mattingInchOnePath)){
            FileUtils.makeFolders(PathConfig.mattingInchOnePath);
        }
        PathConfig.mattingInchWatermarkPath = BaseApplication.AppPath + "/matting/winch/";
        if(!FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)){
            FileUtils.makeFolders(PathConfig.mattingInchWatermarkPath);
        }
        PathConfig.orderOriginalPath = BaseApplication.AppPath + "/order/origi/";
        if(!FileUtils.isFolderExist(PathConfig.orderOriginalPath)){
            FileUtils.makeFolders(PathConfig.orderOriginalPath);
        }
        PathConfig.orderCutPath = BaseApplication.AppPath +"/order/cut/";
        if(!FileUtils.isFolderExist(PathConfig.orderCutPath)){
            FileUtils.makeFolders(PathConfig.orderCutPath);
        }
        PathConfig.orderCutWatermarkPath = BaseApplication.AppPath + "/order/wcut/";
        if(!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)){
            FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
        }
        PathConfig.orderCCutPath = BaseApplication.AppPath +"/order/crop/";
        if(!FileUtils.isFolderExist(PathConfig.orderCCutPath)){
            FileUtils.makeFolders(PathConfig.orderCCutPath);
        }
        PathConfig.orderCCutWatermarkPath = BaseApplication.AppPath + "/order/wcrop/";
        if(!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)){
            FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
        }
        PathConfig.orderPhotoPath = BaseApplication.AppPath +"/order/photo/";
        if(!FileUtils.isFolderExist(PathConfig.orderPhotoPath)){
            FileUtils.makeFolders(PathConfig.orderPhotoPath);
        }
        PathConfig.orderWatermarkPhotoPath = BaseApplication.AppPath + "/order/wphoto/";
        if(!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)){
            FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
        }
        PathConfig.mattingBeautyPath = BaseApplication.AppPath +"/matting/beauty/";
        if(!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)){
            FileUtils.makeFolders(PathConfig.mattingBeautyPath);
        }
        PathConfig.mattingBeautyWatermarkPath = BaseApplication.AppPath + "/matting/wbeauty/";
        if(!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)){
            FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
        }

    }
    @Override
    public void setDatas() {
        setStautsHeight(viewStatus);
        setFakeBoldText(tvBackEdit);
        setFakeBoldText(tvSave);
        setFakeBoldText(tvPrint);
        setIdPhoto();
    }

    /**
     * The print row starts visible and is hidden when there is no record or when the record's
     * isPrint is 0.
     */
    private void setIdPhoto(){
        llPrint.setVisibility(View.VISIBLE);
        if(idphoto != null) {
            if (idphoto.getIsPrint().intValue() == 0) {
                llPrint.setVisibility(View.GONE);
                llPrintShow.setVisibility(View.GONE);
            }
        }else{
            llPrint.setVisibility(View.GONE);
            llPrintShow.setVisibility(View.GONE);
        }
        // The beauty output wins when a file with this name exists in the beauty folder; otherwise
        // the matting folder is used.
        wphotoPath = (FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath+ idphotoName + ".png")?PathConfig.mattingBeautyWatermarkPath: PathConfig.mattingWatermarkPath)
                + idphotoName + ".png";
        bphotoPath = (FileUtils.isFileExist(PathConfig.mattingBeautyPath+ idphotoName + ".png")?PathConfig.mattingBeautyPath: PathConfig.mattingPath)
                + idphotoName + ".png";
        loadPhoto();
    }
    /**
     * The file is decoded at once for a quick preview. 500 ms later it is loaded again through
     * Glide with memory and disk caches off, so the current file contents are read. Each
     * successful load calls setIdphoto, which schedules another render.
     */
    private void loadPhoto(){
        if (FileUtils.isFileExist(wphotoPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(wphotoPath);
            if (bitmap != null) {
                setIdphoto(bitmap);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(IdphotoSavePrintActivity.this)
                            .asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(wphotoPath)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (bitmap != null) {
                                        setIdphoto(bitmap);
                                    }
                                }
                            });
                }
            }, 500);
        }
    }
    /**
     * The frame takes the full MaxWidth, and its height follows the record's pixel size, or the
     * bitmap's when there is no record. If that height exceeds MaxHeight, the height is clamped
     * and the width shrunk. For example, a 300x600 photo with MaxWidth 870 gives 1740, which
     * exceeds 1443, so the height becomes 1443 and the width 300*1443/600 = 721 after integer
     * truncation.
     */
    private void setIdphoto(Bitmap bitmap){
        if(bitmap == null){
            return;
        }
        int bWidth,bHeight;
        bWidth = MaxWidth;
        if(idphoto != null){
            bHeight = idphoto.getPHeight().intValue()*bWidth/idphoto.getPWidth().intValue();
            if(bHeight>MaxHeight){
                bHeight = MaxHeight;
                bWidth = idphoto.getPWidth().intValue()*bHeight/idphoto.getPHeight().intValue();
            }
        }else{
            bHeight = bitmap.getHeight()*bWidth/bitmap.getWidth();
            if(bHeight>MaxHeight){
                bHeight = MaxHeight;
                bWidth = bitmap.getWidth()*bHeight/bitmap.getHeight();
            }
        }
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(bWidth,bHeight);
        rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(rLayoutParams);
        if(idphotoColor!=null){
            // The colour record's value goes through Color.parseColor, so it must be a colour
            // string that method accepts.
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }
        // The image keeps the bitmap's own aspect at the frame width and sits at the bottom, so
        // when the record's aspect differs, the frame's background colour shows in any gap above
        // it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bWidth,bitmap.getHeight()*bWidth/bitmap.getWidth());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivIdphoto.setLayoutParams(layoutParams);
        ivIdphoto.setImageBitmap(bitmap);
        wBitmap = bitmap;
        // One second later a render runs without navigating, so later save or print taps can
        // usually skip the loading step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goGenerateInch(false, 0);
            }
        }, 1000);
    }
    /**
     * 生成水印单张证件照
     * 生成水印多张证件照
     * type,0,不可点击保存照片
     * type,1,点击保存照片
     * type,2,点击打印照片
     * */
    private void goGenerateInch(boolean isSaveBitmap,int type){
        if(wBitmap == null){
            return;
        }
        Log.e("run:photopath ", String.valueOf(idphoto == null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                    // Nothing is rendered without both the photo record and its print layout, and
                    // isSave then stays false.
                    if(idphoto != null && idphotoPrint != null){
                        Bitmap bitmap=wBitmap, bitmap2 = null;
                        //添加背景色
                        if(idphotoColor != null) {
                            bitmap = ImageUtils.generateInchOneBitmap(wBitmap,idphoto.getPWidth().intValue(),idphoto.getPHeight().intValue(),Color.parseColor(idphotoColor.getVal()));
                        }else{
                            // Without a colour record -1 is passed, which as an ARGB int is opaque
                            // white.
                            bitmap = ImageUtils.generateInchOneBitmap(wBitmap,idphoto.getPWidth().intValue(),idphoto.getPHeight().intValue(),-1);
                        }
                        if(bitmap != null){
                            //单张保存
                            ImageUtils.writeFile(PathConfig.mattingInchOnePath + idphotoName + ".png",bitmap);
                        }
                        if(bitmap != null){
                            //添加标识字体
                            bitmap = ImageUtils.generateInchsBitmap(bitmap,idphoto.getPWidth(),idphoto.getPHeight(),idphotoPrint.getPNum(),3.5f,getString(R.string.photo_print_pit));
                            if(bitmap != null){
                                //水印
                                ImageUtils.writeFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png",bitmap);
                            }
                        }
                        //----------------------------------------------------
                        Bitmap bitmapC = BitmapFactory.decodeFile(bphotoPath);
                        if(idphotoColor != null) {
                            bitmapC = ImageUtils.generateInchOneBitmap(bitmapC,idphoto.getPWidth().intValue(),idphoto.getPHeight().intValue(),Color.parseColor(idphotoColor.getVal()));
                        }else{
                            bitmapC = ImageUtils.generateInchOneBitmap(bitmapC,idphoto.getPWidth().intValue(),idphoto.getPHeight().intValue(),-1);
                        }
                        if(bitmapC != null){
                            //单张保存
                            ImageUtils.writeFile(PathConfig.mattingInchOnePath + idphotoName + ".png",bitmapC);
                        }
                        if(bitmapC != null){
                            bitmap2 = ImageUtils.generateInchsBitmap(bitmapC,idphoto.getPWidth(),idphoto.getPHeight(),idphotoPrint.getPNum(),2.0f,getString(R.string.photo_print_pit));;
                            if(bitmap != null){
                                ImageUtils.writeFile(PathConfig.mattingInchPath + idphotoName + ".png",bitmap2);
                            }
                        }
                        //如果保存状态成功保存
                        isSave = true;
                        //点击是否保存
                        if(isSaveBitmap){
                            if(type == 1){
                                handler.sendEmptyMessageDelayed(SAVE_PHOTO,200L);
                            }else if(type == 2){
                                handler.sendEmptyMessageDelayed(PRINT_PHOTO,200L);
                            }
                        }
                    }
            }
        }).start();
    }

    @Override
    public void setListener() {
        llSave.setOnClickListener(this);
        llPrint.setOnClickListener(this);
        tvBackEdit.setOnClickListener(this);
    }
    /**
     * Deletes all generated beauty and inch folders on a background thread and swallows any
     * failure, while finishing the screen at once without waiting for the deletion.
     */
    private void back(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchOnePath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchOnePath), true);
                    }
                }catch (Exception e){}
            }
        }).start();
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled, and the event is consumed; repeat
        // presses and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
