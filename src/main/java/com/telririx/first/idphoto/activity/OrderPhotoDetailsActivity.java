/*
 * Shows one locally stored ID-photo order and lets the user toggle the multi-background add-on,
 * pay, cancel, save or share the generated images, or open a WeChat mini program for the order.
 * initDatas loads the order, its photo spec, print spec and colours from DaoManager and creates
 * per-order folders. setDatas then renders the order through setOrder and asks the cloud for its
 * details. Every network reply goes through onSuccess, which wraps it in a Message for the
 * handler, so all reply handling runs in handleMessage by code 1, 2 or 3. Saving and sharing run
 * in a fixed order: a button sets photoType, onPermission shows SavePhotoView, its callback sets
 * saveType, testingPhoto generates or reuses files, and the SAVE_PHOTO message dispatches on both
 * flags and then resets them.
 */
package com.telririx.first.idphoto.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.first.idphoto.dao.IdphotoPrint;
import com.telririx.first.idphoto.event.IdphotoEvent;
import com.telririx.first.idphoto.listener.OnAliOssUploadListener;
import com.telririx.first.idphoto.listener.OnGenerateListener;
import com.telririx.first.idphoto.utils.AliOSSUtils;
import com.telririx.first.idphoto.utils.GenerateUtils;
import com.telririx.first.idphoto.utils.ObsUtils;
import com.telririx.first.idphoto.view.MiniLanuchView;
import com.telririx.first.idphoto.view.MultiIdphotoView;
import com.telririx.first.idphoto.view.SavePhotoView;
import com.telririx.first.idphoto.view.ShareColorView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SendUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.utils.ImageUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/*
订单;
 */
public class OrderPhotoDetailsActivity extends IdphotoBaseActivity implements
        SavePhotoView.OnSavePhotoListener, OnGenerateListener, OnAliOssUploadListener {

    /**
     * Frame budget in pixels: screen width minus 72dp, set at the end of initDatas. Both
     * setIdphoto overloads derive the preview size from it, so it must be set before loadPhoto
     * runs.
     */
    private int MaxWidth ;
    private TextView tvIdphotoName,tvSpecs,tvPrice,tvSubtotal,tvMultiBgTitle,tvMultiSubtotal,tvMultiPrice,tvOrderTitle;
    private TextView tvOrderNo,tvOrderTime,tvCancelOrder,tvPayAndSave,tvMultiSee;
    private ImageView ivIdPhoto,ivSelectMultiBg;
    private LinearLayout llMultiBg;
    private RelativeLayout rlIdPhoto;
    private DaoManager daoManager;
    /**
     * Local order record. It stays null when the intent carries no id or the id is not in the
     * database, and most methods return early in that case.
     */
    private IdphotoOrder idphotoOrder;
    /**
     * idphoto is the photo spec found by the order's keyId. idphotoOne is loaded only when no spec
     * is found, by cloud id 1, and is used for its price and as a fallback.
     */
    private Idphoto idphotoOne,idphoto;
    private IdphotoPrint idphotoPrint;
    private IdphotoColor idphotoColor;
    /**
     * Colours offered for this order: the spec's comma-separated background ids resolved through
     * DaoManager, or every stored colour when there is no spec.
     */
    private List<IdphotoColor> listIdphotoColors;
    /**
     * Lines of the order. Only the first entry is read, and its idphotoName builds every cover,
     * photo and crop file path.
     */
    private List<IdphotoOrderInfo> listOrderInfos;
    private BasePopupView handlePopup;
    private MultiIdphotoView multiIdphotoView;
    private SavePhotoView savePhotoView;
    private MiniLanuchView miniLanuchView;
    private OrderDetailsBean orderDetailsBean;
    private UpdateOrderStatusBean updateOrderStatusBean;
    private OrderPrintInfoBean updateOrderBean;
    private ShareColorView shareColorView;
    /**
     * Local order id from the intent. The default 0 skips all loading in initDatas.
     */
    private long id;
    /**
     * comType is the add-on state chosen on screen, where 1 means the multi-background icon is
     * selected. goPayAndSave compares it with the order's stored comType to decide whether the
     * server must be updated first. type decides where onBack goes and defaults to 4.
     */
    private int comType=0,type;
    /**
     * isGoPay marks that payment was opened, so ResumeDatas reloads the order. isUpdate is true
     * only between sending an image url in updateOrderInfo and handling that reply, so only that
     * reply launches the mini program.
     */
    private boolean isGoPay = false,isUpdate = false;
    /**
     * savePath and origlePath are the per-order folders of generated files. coverPath, inchPath
     * and cropPath point at the first order line's images, with watermarked variants preferred
     * when they exist.
     */
    private String photoPath,inchPath,savePath,coverPath,origlePath,cropPath;

    /**
     * saveType picks the folder: 1 for savePath, 2 for origlePath. photoType picks the action: 1
     * shares, 2 saves. photoType is set before the permission request and saveType after it, and
     * SAVE_PHOTO clears both.
     */
    private int saveType = 0,photoType = 0;
    private static final int SAVE_PHOTO = 20001;
    private static final int MINIPROJECT = 20002;
    /**
     * Reused field. A fresh Message is built for each send, because a Message already queued
     * cannot be sent again.
     */
    private Message msg;
    private IWXAPI iwxapi;// api接口
    /**
     * Central dispatcher bound to the looper of the thread that builds the activity. Codes 1 to 3
     * carry network replies from onSuccess, 1001 shows a toast text, 1002 dismisses the loading
     * title, and SAVE_PHOTO runs the pending save or share.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to an order status update. A stateCode of 0 counts as success.
                case 1:
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null) {
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(OrderPhotoDetailsActivity.this,"取消订单成功");
                            if (updateOrderStatusBean.getData() != null){
                                // The local record is keyed by the id returned by the server and
                                // moved to status 2, the same status goCancelOrder writes. The
                                // cancel button is hidden and event 40001 is posted.
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(),2);
                                tvCancelOrder.setVisibility(View.GONE);
                                sendEventMsg(40001);
                            }
                        }else {
                            ToastUtils.show(OrderPhotoDetailsActivity.this,"取消订单失败");
                        }
                    }
                    break;
                // Reply to an order info update. It arrives after updateOrder, which changes
                // exType, and after updateOrderInfo, which sends an uploaded image url.
                case 2:
                    updateOrderBean = (OrderPrintInfoBean)msg.obj;
                    if (updateOrderBean != null) {
                        if (updateOrderBean.getStateCode()==0) {
                            if (updateOrderBean.getData()!=null) {
                               // Only the reply that follows updateOrderInfo (isUpdate) stores the
                               // url locally and opens the mini program. A plain exType reply
                               // skips this step.
                               if (updateOrderBean.getData().getInfo().getExImgUrl() != null && isUpdate) {
                                    daoManager.updateIdphotoOrderEximgUrl(updateOrderBean.getData().getId(),
                                            updateOrderBean.getData().getInfo().getExImgUrl());
                                   gomini_app();
                                }

                                // The base price falls back to this constant when neither photo
                                // record is loaded. The stored total is that price plus the multi
                                // price when exType is 1. For example, price 10 with multi price 5
                                // gives 15, or 10 when exType is 0.
                                float price = 2.88f;
                                if (idphoto!=null){
                                    price = idphoto.getPrice();
                                }else if (idphotoOne != null) {
                                    price = idphotoOne.getPrice();
                                }
                                float totalPrice = updateOrderBean.getData().getInfo().getExType()==1?
                                        SharedUtils.getBaseMultiPrice(OrderPhotoDetailsActivity.this):0;
                                totalPrice += price;

                                daoManager.updateIdphotoOrderComType(updateOrderBean.getData().getId(),
                                        updateOrderBean.getData().getInfo().getExType(),totalPrice);
                                if (idphotoOrder != null){
                                    idphotoOrder.setComType(updateOrderBean.getData().getInfo().getExType());
                                    // For an order that is not yet status 1, the payment flow
                                    // resumes. The in-memory comType now equals the requested one,
                                    // so goPayAndSave goes straight to OrderPayActivity instead of
                                    // calling updateOrder again.
                                    if (idphotoOrder.getStatus() != 1)
                                        goPayAndSave();
                                    // One second later, an order that has reached status 1 with
                                    // the add-on bought loses the toggle and the add-on subtotal.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (idphotoOrder.getStatus() == 1) {
                                                if (idphotoOrder.getComType() == 1) {
                                                    ivSelectMultiBg.setVisibility(View.GONE);
                                                    tvMultiSubtotal.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    },1000);

                                }
                            }
                        }
                    }
                    break;
                // Cloud order details. setCloudOrder reconciles the local status with them.
                case 3:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null) {
                        if (orderDetailsBean.getStateCode()==0) {
                            if (orderDetailsBean.getData() != null) {
                                setCloudOrder();
                            }
                        }
                    }
                    break;
                // Text queued by sendMsg. The delay given there decides when it shows.
                case 1001:
                    ToastUtils.show(OrderPhotoDetailsActivity.this,msg.obj.toString());
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                // Dispatches on photoType first (1 share, 2 save) and then on saveType (1 savePath
                // folder, 2 origlePath folder). Any other combination does nothing but still
                // resets both flags.
                case SAVE_PHOTO:
                    if (photoType==1){//分享
                        if (saveType==1){//证件照+底色
                            goShare();
                        }else if (saveType==2){//原图
                            gooriShare();
                        }
                    }else if (photoType==2){//保存
                        if (saveType==1){//证件照+底色
                            savePicture();
                        }else if (saveType==2){//原图
                            saveoriglePicture();
                        }
                    }
                    // Both flags are cleared so that a later SAVE_PHOTO message cannot repeat this
                    // action.
                    saveType=0;
                    photoType=0;
                    break;

            }
        }

    };
    /**
     * Opens the release build of the configured mini program on an order page. isUpdate is cleared
     * first so that later code 2 replies do not launch it again.
     */
    private void gomini_app()
    {
        isUpdate = false;
        if (idphotoOrder != null) {
            // For example, a home path "pages/index", cloud id 42 and number T100 give
            // "pages/index?type=order&id=42&no=T100".
            String path = SharedUtils.getHomePath(this) + "?type=order&id=" + idphotoOrder.getCloudId() + "&no=" + idphotoOrder.getNo();
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = SharedUtils.getMpID(this);
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            iwxapi.sendReq(req);
        }
    }
    /**
     * Shares one file from savePath. A single file is sent directly, and several files open
     * ShareColorView so the user picks one by its background label. A missing or empty folder
     * shares nothing.
     */
    private void goShare(){
        File file = new File(savePath);
        File[] multiFile = file.listFiles();
        // In the order of the labels below: the photo itself, then name-<colour id> by id
        if (multiFile!=null) Arrays.sort(multiFile, (a, b) -> a.getName().length() != b.getName().length() ? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName()));
        if (multiFile!=null&& multiFile.length>0) {
            if (multiFile.length>1){
                List<String> colors = new ArrayList<>();
                // More files than colours means one extra file, which sorts first and is labelled
                // "透明" (transparent). For example, 3 colours and 4 files give labels [透明, c0, c1,
                // c2].
                if (multiFile.length > listIdphotoColors.size()) {
                    colors.add("透明");
                    for (int i = 0; i < listIdphotoColors.size(); i++) {
                        colors.add(listIdphotoColors.get(i).getName());
                    }
                } else {
                    // Otherwise the file of the chosen colour is taken to come first. Colours
                    // listed before the chosen one move down one slot, and the ones after keep
                    // their index. Example: 4 colours with the chosen one at index 2 gives
                    // [c2, c0, c1, c3]. With no chosen colour every colour keeps its index.
                    int colorSize = 0;
                    for (int i = 0; i < listIdphotoColors.size(); i++) {
                        colors.add("");
                        // colorSize ends as the index of the last colour whose value matches the
                        // chosen colour, or 0 when nothing matches.
                        if (idphotoColor != null && listIdphotoColors.get(i).getVal().equals(idphotoColor.getVal())) colorSize = i;
                    }
                    for (int i = 0; i < listIdphotoColors.size(); i++) {
                        if (idphotoColor != null && listIdphotoColors.get(i).getVal().equals(idphotoColor.getVal())) {
                            colors.set(0, listIdphotoColors.get(i).getName());
                            continue;
                        }
                        if (i < colorSize) {
                            colors.set(i + 1, listIdphotoColors.get(i).getName());
                        } else {
                            colors.set(i, listIdphotoColors.get(i).getName());
                        }

                    }
                }
                // The label array is as long as the colour list, or one longer in the transparent
                // case. The index the dialog returns is used on multiFile without remapping.
                String[] arr = colors.toArray(new String[colors.size()]);

                shareColorView.setDatas(arr);
                shareColorView.setOnShareColorListener(new ShareColorView.OnShareColorListener() {
                    @Override
                    public void onShareSave(int position) {
                        // position indexes the file array straight, sorted as the labels are.
                        File[] files = new File[]{multiFile[position]};
                        SendUtils.shareMulti(files,OrderPhotoDetailsActivity.this);

                    }

                    @Override
                    public void onShareCancle() {

                    }
                });
                // The picker closes on an outside touch but not on back.
                new XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(true)
                        .asCustom(shareColorView)
                        .show();
            }else {
                SendUtils.shareMulti(multiFile,this);
            }

        }
        // The loading title is dismissed right after the picker or share is started, not when it
        // finishes.
        handler.sendEmptyMessage(1002);
    }
    /**
     * Same picker flow as goShare, but over the origlePath folder of original-size files.
     */
    private void gooriShare(){
        File file = new File(origlePath);
        File[] multiFile = file.listFiles();
        // In the order of the labels below: the photo itself, then name-<colour id> by id
        if (multiFile!=null) Arrays.sort(multiFile, (a, b) -> a.getName().length() != b.getName().length() ? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName()));
        if (multiFile!=null&& multiFile.length>0) {
            if (multiFile.length>1){
                List<String> colors = new ArrayList<>();
                if (multiFile.length > listIdphotoColors.size()) {
                    colors.add("透明");
                    for (int i = 0; i < listIdphotoColors.size(); i++) {
                        colors.add(listIdphotoColors.get(i).getName());
                    }
                } else {
                    // Same reordering as in goShare: the chosen colour takes slot 0, earlier
                    // colours shift down one slot, and later colours keep their index.
                    int colorSize = 0;
                    for (int i = 0; i < listIdphotoColors.size(); i++) {
                        colors.add("");
                        if (idphotoColor != null && listIdphotoColors.get(i).getVal().equals(idphotoColor.getVal())) colorSize = i;
                    }
                    for (int i = 0; i < listIdphotoColors.size(); i++) {
                        if (idphotoColor != null && listIdphotoColors.get(i).getVal().equals(idphotoColor.getVal())) {
                            colors.set(0, listIdphotoColors.get(i).getName());
                            continue;
                        }
                        if (i < colorSize) {
                            colors.set(i + 1, listIdphotoColors.get(i).getName());
                        } else {
                            colors.set(i, listIdphotoColors.get(i).getName());
                        }

                    }
                }
                String[] arr = colors.toArray(new String[colors.size()]);

                shareColorView.setDatas(arr);
                shareColorView.setOnShareColorListener(new ShareColorView.OnShareColorListener() {
                    @Override
                    public void onShareSave(int position) {
                        File[] files = new File[]{multiFile[position]};
                        SendUtils.shareMulti(files,OrderPhotoDetailsActivity.this);
                    }

                    @Override
                    public void onShareCancle() {

                    }
                });
                new XPopup.Builder(this)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(true)
                        .asCustom(shareColorView)
                        .show();
            }else {
                SendUtils.shareMulti(multiFile,this);
            }

        }
        handler.sendEmptyMessage(1002);
    }
    /**
     * Copies each regular file in savePath into picturePath/<order number>/inch/ and asks the
     * media scanner to index each copy. Nothing happens when the folder does not exist.
     */
    private void savePicture(){
        if (FileUtils.isFolderExist(savePath)){
            try {
                File file = new File(savePath);
                File[] multiFile = file.listFiles();
                for (int i=0;i<multiFile.length;i++){
                    if (multiFile[i].isFile()){
                        String filePath = multiFile[i].getAbsolutePath();
                        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
                        fileName = "inch/"+fileName;
                        // A copy that already exists is kept, so repeated saves do not overwrite
                        // it but are still scanned.
                        if (!FileUtils.isFileExist(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileName)){
                            FileUtils.copyFile(filePath,PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileName);
                        }
                        // The media scanner is asked to scan each copy (it does not index the
                        // files of a folder it is given), so the gallery shows the new copies.
                        Uri fileUri = Uri.fromFile(new File(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileName));
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scannerIntent);
                    }
                }
                // 通知图库更新
                handler.sendEmptyMessageDelayed(1002, 100L);
                // The success dialog opens 500 ms after the save, which is after the loading title
                // has been dismissed at 100 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                },500L);
            }catch (Exception e){
                // Any failure while listing or copying, such as listFiles returning null,
                // dismisses the loading title and shows "保存失败" (save failed) after 500 ms.
                handler.sendEmptyMessageDelayed(1002, 100L);
                sendMsg("保存失败", 500L);
            }
        }
    }
    /**
     * Same as savePicture, but copies from origlePath into the orig/ subfolder of the order's
     * picture folder.
     */
    private void saveoriglePicture(){
        if (FileUtils.isFolderExist(origlePath)){
            try {
                File file = new File(origlePath);
                File[] multiFile = file.listFiles();
                for (int i=0;i<multiFile.length;i++){
                    if (multiFile[i].isFile()){
                        String filePath = multiFile[i].getAbsolutePath();
                        String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
                        fileName = "orig/"+fileName;
                        if (!FileUtils.isFileExist(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileName)){
                            FileUtils.copyFile(filePath,PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileName);
                        }
                        Uri fileUri = Uri.fromFile(new File(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileName));
                        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scannerIntent);
                    }
                }
                // 通知图库更新
                handler.sendEmptyMessageDelayed(1002, 100L);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                },500L);
            }catch (Exception e){
                handler.sendEmptyMessageDelayed(1002, 100L);
                sendMsg("保存失败", 500L);
            }
        }

    }
    /**
     * Confirmation that names the standard Pictures directory constant. Its confirm action does
     * nothing beyond closing.
     */
    private void saveSuccessDialog(){
        new XPopup.Builder(this)
                .asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }
                        , true)
                .show();
    }
    /**
     * Runs on the code 3 reply. Any status mismatch refreshes comType from the database, redraws
     * the buttons and posts event 40002, but only a server status of 1 is written to the database
     * and the in-memory order. A server status of 0 or 2 leaves the local status unchanged.
     */
    private void setCloudOrder(){
        if (idphotoOrder ==null)
            return;
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()){
            if (orderDetailsBean.getData().getStatus() == 1){
                daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(),
                        orderDetailsBean.getData().getStatus());
                idphotoOrder.setStatus(orderDetailsBean.getData().getStatus());
            }
            idphotoOrder.setComType(daoManager.getIdphotoOrder(idphotoOrder.getId()).getComType());
            setOrderStatus();
            sendEventMsg(40002);
        }
    }
    /**
     * Posts an IdphotoEvent carrying the given type on the default EventBus, for subscribers
     * outside this screen.
     */
    private void sendEventMsg(int type){
        IdphotoEvent idphotoEvent = new IdphotoEvent();
        idphotoEvent.setType(type);
        EventBus.getDefault().post(idphotoEvent);
    }

    /**
     * Routes the four views that setListener registers: add-on toggle, preview, cancel/share, and
     * pay/save.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivSelectMultiBg:
                setSelectMulti();
                break;
            case R.id.tvMultiSee:

                goMultiSee();
                break;
            case R.id.tvCancelOrder:
                cancelOrder();
                break;
            case R.id.tvPayAndSave:
                goPayAndSave();
                break;
        }
    }
    /**
     * For status 0 or 2: when the chosen add-on differs from the stored one, updateOrder runs
     * first and its code 2 reply calls this method again; otherwise it opens OrderPayActivity with
     * orderId, type 4 and oriType 1 and sets isGoPay. For status 1 the button means save.
     */
    private void goPayAndSave(){
        if (idphotoOrder==null)
            return;
        if (idphotoOrder.getStatus()==2||idphotoOrder.getStatus()==0){
            if (idphotoOrder.getComType() != comType){
                updateOrder();
                return;
            }
            intent =new Intent(this,OrderPayActivity.class);
            intent.putExtra("orderId",idphotoOrder.getId());
            intent.putExtra("type",4);
            intent.putExtra("oriType",1);
            Jump(intent);
            isGoPay = true;
        }else if (idphotoOrder.getStatus()==1){
            // When the mini-program option is enabled, MiniLanuchView type 1 offers the mini
            // program or a local save. Otherwise saving starts at once.
            if (SharedUtils.getIsMp(this) == 1){
                miniLanuchView.setType(1);
                miniLanuchView.setOnMiniLanchListener(new MiniLanuchView.OnMiniLanchListener() {
                    @Override
                    public void onGoMiniProject() {
                        // A stored image url allows an immediate launch. Without one,
                        // updatePicture uploads the cover, and that chain ends in gomini_app.
                        if (idphotoOrder.getExImgUrl() != null) {
                            gomini_app();
                        }else {
                            updatePicture();
                        }
                    }

                    @Override
                    public void onContins() {
                        // photoType must be set before the permission request, because
                        // onPermission leads to SAVE_PHOTO, which reads it.
                        permissionType=1;
                        photoType = 2;
                        initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                });
                new XPopup.Builder(this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .asCustom(miniLanuchView)
                        .show();
            }else {
                permissionType=1;
                photoType = 2;
                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
            }

        }
    }
    /**
     * Handles only permissionType 1. It creates the shared picture root if needed and then shows
     * SavePhotoView, whose onPhotoSave or onPhotoShare continues the flow.
     */
    @Override
    protected void onPermission() {
        if (permissionType==1){
            if (!FileUtils.isFolderExist(PathConfig.picturePath)){
                FileUtils.makeFolders(PathConfig.picturePath);
            }
            new XPopup.Builder(this).asCustom(savePhotoView).show();
        }
    }

    /**
     * Asks the server to change the order's exType to the on-screen comType. The order number
     * prefix picks the endpoint, "T" or "U", and any other prefix sends nothing. The reply comes
     * back as code 2.
     */
    private void updateOrder(){
        if (idphotoOrder ==null)
            return;
        params=new HashMap<>();
        String orderNo = idphotoOrder.getNo();
        params.put("exType",comType);
        params.put("id",idphotoOrder.getCloudId());
        if (orderNo.startsWith("T")){
            // Seconds since the epoch, as text. For example, 1234567 ms becomes "1234". It is
            // passed with codeId to NativeUtils to derive the state value.
            String mtime = System.currentTimeMillis()/1000+"";
            String state = NativeUtils.getProjectState(SharedUtils.getPhotoID(this),mtime);
            params.put("sys","android");
            params.put("timestamp",mtime);
            params.put("state",state);
            params.put("codeId", SharedUtils.getPhotoID(this));

            sendParams(apiAskService.updateOrderInfo(getPackageName(),params),LoadingConfig.SUBMITLOAD);
        }else if (orderNo.startsWith("U")){
            Map<String,String> map = new HashMap<>();
            map.put("token", UserContact.userBean.getToken());
            sendParams(apiAskService.updateUserOrderInfo(params),LoadingConfig.SUBMITLOAD);
        }
    }
    /**
     * The same button means cancel for status 0 or 2 and share for status 1, because
     * setOrderStatus relabels it. Share follows the goPayAndSave pattern with MiniLanuchView type
     * 2 and photoType 1.
     */
    private void cancelOrder(){
        if (idphotoOrder==null)
            return;
        if (idphotoOrder.getStatus()==2||idphotoOrder.getStatus()==0){
            // autoDismiss is off, so the confirm handler closes the popup itself after
            // goCancelOrder.
            handlePopup = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要取消当前订单吗？",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    goCancelOrder();
                                    if (handlePopup!=null){
                                        handlePopup.dismiss();
                                    }
                                }
                            });
            handlePopup.show();
        }else if (idphotoOrder.getStatus()==1){
            if (SharedUtils.getIsMp(this) == 1){
                miniLanuchView.setType(2);
                miniLanuchView.setOnMiniLanchListener(new MiniLanuchView.OnMiniLanchListener() {
                    @Override
                    public void onGoMiniProject() {
                        if (idphotoOrder.getExImgUrl() != null) {
                            gomini_app();
                        }else {
                            updatePicture();
                        }
                    }

                    @Override
                    public void onContins() {
                        permissionType=1;
                        photoType = 1;
                        initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                });
                new XPopup.Builder(this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(false)
                        .asCustom(miniLanuchView)
                        .show();
            }else {
                permissionType=1;
                photoType = 1;
                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
            }

        }
    }
    /**
     * Marks the order cancelled in the local database by its cloud id and in memory with status 2.
     * It then hides the cancel button, relabels the pay button as "重新提交" (resubmit), and posts
     * event 40001.
     */
    private void goCancelOrder(){
        if (idphotoOrder==null)
            return;
        String orderNo = idphotoOrder.getNo();
        ToastUtils.show(this,"取消订单成功");
        daoManager.updateIdphotoOrderStatus(idphotoOrder.getCloudId(),2);
        idphotoOrder.setStatus(2);
        tvCancelOrder.setVisibility(View.GONE);
        if (idphotoOrder.getStatus()==2){
            tvPayAndSave.setText("重新提交");
        }
        sendEventMsg(40001);
    }
    /**
     * Flips the add-on toggle, using the ImageView tag (0 or 1) as its state, and updates comType
     * and the subtotal. Only the screen changes; the server is synced in goPayAndSave. A missing
     * or non-numeric tag is swallowed by the catch.
     */
    private void setSelectMulti(){
        try {
            if (listIdphotoColors!=null){
                int tag = Integer.valueOf(ivSelectMultiBg.getTag().toString());
                float price = 2.88f;
                if (idphoto!=null){
                    price = idphoto.getPrice();
                }else if (idphotoOne != null) {
                    price = idphotoOne.getPrice();
                }
                if (tag==0){
                    comType = 1;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                    ivSelectMultiBg.setTag(1);
                    price +=SharedUtils.getBaseMultiPrice(this);
                    // The selected subtotal is rounded half-up to two places. For example, 2.88
                    // plus a multi price of 5 shows "¥7.88".
                    BigDecimal b1   =   new BigDecimal(price).setScale(2, RoundingMode.HALF_UP);
                    tvSubtotal.setText("¥"+ b1);
                }else {
                    comType = 0;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectMultiBg.setTag(0);
                    // The unselected subtotal prints the float without rounding, for example
                    // "¥2.88".
                    tvSubtotal.setText("¥"+price);
                }
            }

        }catch (Exception e){
        }
    }
    /**
     * Shows every background variant in MultiIdphotoView. The chosen image is the cover for stype
     * 0, for stype 2, and for stype 3 with a chosen colour, and the crop in all other cases, with
     * watermarked files preferred. listOrderInfos must hold at least one entry.
     */
    private void goMultiSee(){
        if (listIdphotoColors!=null&& idphotoOrder!=null){
            if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                coverPath = PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                coverPath = PathConfig.orderCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                inchPath = PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                inchPath = PathConfig.orderPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                cropPath = PathConfig.orderCCutPath+ listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            multiIdphotoView.setIdphotoData((idphotoOrder.getStype() == 0 || idphotoOrder.getStype() == 2 || (idphotoOrder.getStype() == 3 && idphotoColor != null)) ? coverPath : cropPath,
                    listIdphotoColors,idphoto);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(multiIdphotoView)
                    .show();
        }
    }

    @Override
    public void setContentView() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }catch (Exception e){

        }
        setContentView(R.layout.activity_order_photo_details);
    }

    /**
     * Binds all views and builds the four popup views once, and every show reuses them. It must
     * run before initDatas, which already sets the add-on toggle.
     */
    @Override
    public void initViews() {
        super.initViews();
        tvIdphotoName = findViewById(R.id.tvIdphotoName);
        rlIdPhoto = findViewById(R.id.rlIdPhoto);
        ivIdPhoto = findViewById(R.id.ivIdPhoto);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvPrice = findViewById(R.id.tvPrice);
        tvSubtotal = findViewById(R.id.tvSubtotal);
        tvMultiBgTitle = findViewById(R.id.tvMultiBgTitle);
        llMultiBg = findViewById(R.id.llMultiBg);
        tvMultiSubtotal = findViewById(R.id.tvMultiSubtotal);
        tvMultiPrice = findViewById(R.id.tvMultiPrice);
        ivSelectMultiBg = findViewById(R.id.ivSelectMultiBg);
        tvMultiSee = findViewById(R.id.tvMultiSee);
        tvOrderTitle = findViewById(R.id.tvOrderTitle);
        tvOrderNo = findViewById(R.id.tvOrderNo);
        tvOrderTime = findViewById(R.id.tvOrderTime);
        tvCancelOrder = findViewById(R.id.tvCancelOrder);
        tvPayAndSave = findViewById(R.id.tvPayAndSave);
        multiIdphotoView = new MultiIdphotoView(this);
        savePhotoView = new SavePhotoView(this);
        miniLanuchView = new MiniLanuchView(this);
        shareColorView = new ShareColorView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_order_details));
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//自己的appid
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");//自己的appid
        // A missing extra gives 0 and leaves idphotoOrder null. type defaults to 4, which onBack
        // treats as a plain finish.
        id = getIntent().getLongExtra("id",0);
        type=getIntent().getIntExtra("type",4);
        daoManager = DaoManager.getInstance(this);
        setLoginUser();
        if (id>0){
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder!=null){
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                listOrderInfos = idphotoOrder.getOrderInfos();
                // A status 1 order that bought the add-on hides the toggle. Other orders restore
                // the toggle and comType from the stored comType.
                if (idphotoOrder.getStatus()==1){
                    if(idphotoOrder.getComType()==1){
                        ivSelectMultiBg.setVisibility(View.GONE);
                        tvMultiSubtotal.setVisibility(View.GONE);
                    }
                }else {
                    String orderNo = idphotoOrder.getNo();
                    if(idphotoOrder.getComType()==1){
                        ivSelectMultiBg.setTag(1);
                        ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                        comType = 1;
                        // "U" orders with no logged-in user cannot change the add-on. Selected
                        // orders hide only the toggle, and unselected ones hide the whole row.
                        if (orderNo.startsWith("U") && UserContact.userBean == null) {
                            ivSelectMultiBg.setVisibility(View.GONE);
                        }
                    }else {
                        ivSelectMultiBg.setTag(0);
                        ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                        comType = 0;
                        if (orderNo.startsWith("U") && UserContact.userBean == null) {
                            llMultiBg.setVisibility(View.GONE);
                        }
                    }
                }
                if (idphoto!=null){
                    idphotoPrint=daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
                    String bgCor = idphoto.getBgColor();
                    // The spec's background colour field holds comma-separated cloud ids. For
                    // example, "1,3,5" becomes ["1","3","5"] and is resolved to colour records.
                    String[] id = bgCor.split(",");
                    if (id != null && id.length > 0) {
                        List<String> listIds = Arrays.asList(id);
                        listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(listIds);
                    }
                }
            }
        }
        if (idphotoOrder!=null){
            // Per-order output folders are created up front so that testingPhoto and the share and
            // save methods can list them.
            savePath = PathConfig.orderPhotoPath + idphotoOrder.getNo() + "/";
            origlePath = PathConfig.orderOriginalPath + idphotoOrder.getNo() + "/";
            if (!FileUtils.isFolderExist(savePath)){
                FileUtils.makeFolders(savePath);
            }
            if (!FileUtils.isFolderExist(origlePath)){
                FileUtils.makeFolders(origlePath);
            }
        }
        // For example, a width of 1080 with 72dp at density 3 (216 px) gives 864.
        MaxWidth = BaseApplication.width - (int)DisplayUtils.dp2px(this,72);
    }

    @Override
    public void setDatas() {
        // The local record is rendered first, and the cloud refresh then corrects status through
        // code 3.
        setFakeBoldText(tvOrderTitle);
        setOrder();
        getOrderDetails();
    }
    /**
     * Only orders not yet at status 1 are refreshed. "T" and "U" numbers use different endpoints,
     * and other prefixes are skipped.
     */
    private void getOrderDetails(){
        if (idphotoOrder!=null&& idphotoOrder.getStatus()!=1){
            String orderNo = idphotoOrder.getNo();
            if (orderNo.startsWith("T")){
                sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()),LoadingConfig.NOLOAD);
            }else if (orderNo.startsWith("U")) {
                sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId()),LoadingConfig.NOLOAD);
            }
        }
    }
    /**
     * Renders the order only when it has at least one line. The first line's idphotoName builds
     * all three image paths, with watermarked variants preferred.
     */
    private void setOrder(){
        if (idphotoOrder!=null&&listOrderInfos != null&&listOrderInfos.size()>0){
            comType = idphotoOrder.getComType();
            if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                coverPath = PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                coverPath = PathConfig.orderCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                inchPath = PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                inchPath = PathConfig.orderPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                cropPath = PathConfig.orderCCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            listOrderInfos = idphotoOrder.getOrderInfos();
            // A cloud colour id of 0 leaves idphotoColor null, which later means no fixed
            // background: the default frame colour, the crop image and the transparent labels.
            if (listOrderInfos.get(0).getCloudColorId()>0){
                idphotoColor=daoManager.getIdphotoColorByCloudID(listOrderInfos.get(0).getCloudColorId());
            }
            try {
                setOrderStatus();
                tvOrderNo.setText(idphotoOrder.getNo());
                tvOrderTime.setText(DateUtils.orderStampToDate(idphotoOrder.getCreateTime()*1000));
                if (idphotoOrder.getStatus()==1){
                    if(idphotoOrder.getComType()==1){
                        ivSelectMultiBg.setVisibility(View.GONE);
                        tvMultiSubtotal.setVisibility(View.GONE);
                    }
                }else {
                    if(idphotoOrder.getComType()==1){
                        ivSelectMultiBg.setTag(1);
                        comType = 1;
                    }
                }
                if (idphoto!=null){
                    if (!StringUtils.isEmpty(idphoto.getName()))
                        tvIdphotoName.setText(idphoto.getName());
                    // The multi-background row is hidden when there are no colours, or when the
                    // order is not matted and there is at most one colour.
                    if (listIdphotoColors == null || (idphotoOrder.getIsMatting() != 1&&listIdphotoColors.size()<=1)) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                    // Crop-based orders (stype 1, or stype 3 without a colour) also hide the row
                    // when the crop file is missing.
                    if (idphotoOrder.getStype()==1 || (idphotoOrder.getStype()==3 && idphotoColor==null)) {
                        if (!FileUtils.isFileExist(cropPath))
                            llMultiBg.setVisibility(View.GONE);
                    }
                    tvSpecs.setText(idphoto.getPWidth()+"×"+idphoto.getPHeight()+"px | "+idphoto.getMWidth()+"×"+idphoto.getMHeight()+"mm");
                    tvPrice.setText("¥"+idphoto.getPrice());
                    if (listIdphotoColors!=null){
                        tvMultiBgTitle.setText(listIdphotoColors.size()+"种底色");
                        // The add-on subtotal is the unit price times the colour count. For
                        // example, 2.5 × 4 shows "¥10.00".
                        float price = idphoto.getPrice()*listIdphotoColors.size();
                        BigDecimal b1   =   new BigDecimal(price).setScale(2, RoundingMode.HALF_UP);
                        tvMultiSubtotal.setText("¥"+ b1);
                    }
                }else {
                    // Without a spec, every stored colour is offered, priced from the record with
                    // cloud id 1, and the name shows "原图" (original image).
                    listIdphotoColors=daoManager.getIdphotoColorLists(null);
                    idphotoOne = daoManager.getIdphotoByCloudID(1L);
                    tvIdphotoName.setText("原图");
                    if (idphotoOne!=null){
                        tvPrice.setText("¥"+idphotoOne.getPrice());
                    }
                    if (listIdphotoColors == null || (idphotoOrder.getIsMatting() != 1&&listIdphotoColors.size()<=1)) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                    if (listIdphotoColors!=null && idphotoOne!=null){
                        tvMultiBgTitle.setText(listIdphotoColors.size()+"种底色");
                        float price = idphotoOne.getPrice()*listIdphotoColors.size();
                        BigDecimal b1   =   new BigDecimal(price).setScale(2, RoundingMode.HALF_UP);
                        tvMultiSubtotal.setText("¥"+ b1);
                    }
                }
                // The stored order total, rounded half-up to two places, becomes the subtotal. Any
                // exception above is swallowed and loadPhoto still runs.
                BigDecimal b1   =   new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                tvSubtotal.setText("¥"+ b1);
                tvMultiPrice.setText("¥"+SharedUtils.getBaseMultiPrice(this));
            }catch (Exception e){
            }
            loadPhoto();
        }
    }
    @Override
    public void ResumeDatas() {
        if (isGoPay){
            if (id>0){
                idphotoOrder = daoManager.getIdphotoOrder(id);
            }
            setOrderStatus();
            isGoPay = false;
            if (listOrderInfos != null&&listOrderInfos.size()>0){
                if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                    cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                } else {
                    cropPath = PathConfig.orderCCutPath+ listOrderInfos.get(0).getIdphotoName() + ".png";
                }
            }
        }
    }
    /**
     * Maps the order status to the buttons. Status 0 shows pay and cancel, status 2 shows resubmit
     * with cancel hidden, and status 1 shows save with the cancel button restyled as share and the
     * add-on controls hidden. Other values change nothing, and errors such as a null order are
     * swallowed.
     */
    @SuppressLint("SetTextI18n")
    private void setOrderStatus(){
        try {
            if (idphotoOrder.getStatus()==0){
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvPayAndSave.setText("去支付");
            }else if (idphotoOrder.getStatus()==2){
                tvPayAndSave.setText("重新提交");
                tvCancelOrder.setVisibility(View.GONE);
            }else if (idphotoOrder.getStatus()==1){
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvPayAndSave.setText("保存");
                tvCancelOrder.setText("分享");
                tvCancelOrder.setBackgroundResource(R.drawable.blue_bg_n);
                tvCancelOrder.setTextColor(Color.parseColor("#ffffff"));
                ivSelectMultiBg.setVisibility(View.GONE);
                tvMultiSubtotal.setVisibility(View.GONE);
                // A paid order without the add-on hides the whole multi-background row.
                if (idphotoOrder.getComType()==0)
                    llMultiBg.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    private void loadPhoto(){
        // An order without a spec (keyId 0), or an stype 2 order without a colour, always draws
        // the preview. Any other order draws it only when its spec was found. The second test runs
        // only when keyId is non-zero.
        if (idphotoOrder.getKeyId()==0||(idphotoOrder.getStype()==2&&listOrderInfos.get(0).getCloudColorId()==0)){
            setIdphoto();
        }else {
            if (idphoto !=null)
                setIdphoto();
        }

    }

    /**
     * Sizes the frame with 63 units of photo against a padding of 70 (print count 2) or 112. For
     * example, MaxWidth 864 and padding 112 give 63*864/175 = 311, minus 2dp (6 px at density 3) =
     * 305. A 295×413 spec then gives a height of 305*413/295 = 427. It needs idphoto to be set,
     * and it replaces the passed bitmap with the decoded cover.
     */
    private void setIdphoto(Bitmap bitmap) {
        if (bitmap==null)
            return;

        int padding  = (idphotoPrint!=null&&idphotoPrint.getPNum()==2)?70:112;
        int width = 63*MaxWidth/(63+padding)-(int)DisplayUtils.dp2px(this,2);
        int height = width*idphoto.getPHeight()/idphoto.getPWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        params.setMargins(0,0,0,0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);
        if (idphotoColor!=null){
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }
        if (FileUtils.isFileExist(coverPath)) {
            bitmap = BitmapFactory.decodeFile(coverPath);
            int cHeight = width * bitmap.getHeight()/bitmap.getWidth();
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width,cHeight);
            coverParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            coverParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Bitmap watermarkBitmap = ImageUtils.addWatermark(bitmap, this.getString(R.string.watermark));
            ivIdPhoto.setLayoutParams(coverParams);
            ivIdPhoto.setImageBitmap(watermarkBitmap);
        }
    }
    /**
     * Sizes the frame as 63/140 of MaxWidth. For example, 864 gives 388 after integer division.
     * The height follows the spec ratio, or the cover's ratio when there is no spec, and then
     * tvSpecs shows the cover's pixel size. The height stays 0 when neither is available.
     */
    private void setIdphoto(){
        Bitmap bitmap = null;

        int width = 63*MaxWidth/140;
        int height=0;
        if (FileUtils.isFileExist(coverPath)) {
            bitmap = BitmapFactory.decodeFile(coverPath);
        }
        if (idphoto!=null)
            height = width*idphoto.getPHeight()/idphoto.getPWidth();
        else {
            if (bitmap!=null){
                height = width*bitmap.getHeight()/bitmap.getWidth();
                tvSpecs.setText(bitmap.getWidth()+"×"+bitmap.getHeight()+"px");
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        params.setMargins(0,0,0,0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);
        if (idphotoColor!=null){
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }else {
            rlIdPhoto.setBackgroundColor(ContextCompat.getColor(this,R.color.colorBackground));
        }
        // The cover is drawn at frame width with its own aspect ratio, aligned bottom-centre, and
        // watermarked before display.
        if (bitmap != null) {
            int cHeight = width * bitmap.getHeight()/bitmap.getWidth();
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width,cHeight);
            coverParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            coverParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Bitmap watermarkBitmap = ImageUtils.addWatermark(bitmap, this.getString(R.string.watermark));
            ivIdPhoto.setLayoutParams(coverParams);
            ivIdPhoto.setImageBitmap(watermarkBitmap);
        }
    }

    /**
     * AliOSSUtils keeps a single static listener. This activity registers itself here and again in
     * updatePicture, and onDestroy clears it.
     */
    @Override
    public void setListener() {
        ivSelectMultiBg.setOnClickListener(this);
        tvMultiSee.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvPayAndSave.setOnClickListener(this);
        savePhotoView.setOnSavePhotoListener(this);
        AliOSSUtils.setOnAliOssUploadListener(this);

    }

    /**
     * Tags the reply by body type: 1 for a status update, 2 for an order info update, 3 for
     * details. Other body types keep what 0, which the handler ignores, but the message is still
     * sent.
     */
    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg=new Message();
        if (response.body() instanceof UpdateOrderStatusBean){
            msg.what = 1;
        }else if (response.body() instanceof OrderPrintInfoBean){
            msg.what = 2;
        }else if (response.body() instanceof OrderDetailsBean){
            msg.what = 3;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }

    /**
     * Back from a flow of type 1, 2 or 3 returns to HomeActivity, clearing the activities above
     * it. Type 0 returns to the photo details, with the spec id when known. Any other type only
     * finishes this screen.
     */
    @Override
    public void onBack() {
        if (type == 1 || type == 2 || type ==3) {
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Jump(intent);
        }else if (type==0){
            intent = new Intent(this, IdphotoDetailsActivity.class);
            if (idphoto != null)
                intent.putExtra("id", idphoto.getId());
            Jump(intent);
        }
        finish();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed. Key repeats and other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Targets the savePath folder. photoType, set earlier by the button, decides whether the
     * result is saved or shared.
     */
    @Override
    public void onPhotoSave() {
        saveType = 1;
        testingPhoto();
    }

    /**
     * Targets the origlePath folder of original-size files.
     */
    @Override
    public void onPhotoShare() {
        saveType = 2;
        testingPhoto();
    }
    /**
     * Files are generated only when the folder holds fewer than the expected colour count.
     * Otherwise the existing files are used after 800 ms.
     */
    private void testingPhoto() {
        if (idphotoOrder==null)
            return;
        // The loading text follows photoType: "保存中..." (saving) for a save, "加载中..." (loading) for
        // a share.
        if (photoType == 2) {
            showLoadingTitle("保存中...");
        } else if (photoType == 1) {
            showLoadingTitle("加载中...");
        }
        int size = 0;
        // Expected file count for this order, as computed by GenerateUtils.
        int count = GenerateUtils.generateCount(idphotoOrder, daoManager);//底色数量
        if (saveType == 1) {
            if (FileUtils.isFolderExist(savePath)) {
                File file = new File(savePath);
                File[] multiFile = file.listFiles();
                size = multiFile.length;
            }
        } else if (saveType==2){
            if (FileUtils.isFolderExist(origlePath)) {
                File file = new File(origlePath);
                File[] multiFile = file.listFiles();
                size = multiFile.length;
            }
        }
        // For example, with count 4, a folder holding 3 files is regenerated while one holding 4
        // is reused. The generators report back through onGenerateSuccess or onGenerateFail.
        if (size<count){
            if (saveType==1){
                if (idphoto!=null){
                    // With a spec, dedicated generators are used. Without one, the matting
                    // generator runs with mode 1 or 2 to match saveType.
                    GenerateUtils.generateIdPhoto(idphotoOrder, this, this);
                }else {
                    GenerateUtils.generateMattingIdPhoto(idphotoOrder, 1, this, this);
                }
            }else if (saveType==2){
                if (idphoto!=null){
                    GenerateUtils.generateOriIdPhoto(idphotoOrder, this, this);
                }else {
                    GenerateUtils.generateMattingIdPhoto(idphotoOrder, 2, this, this);
                }
            }
        }else {
            handler.sendEmptyMessageDelayed(SAVE_PHOTO, 800);
        }
    }

    @Override
    public void onGenerateSuccess() {
        handler.sendEmptyMessageDelayed(SAVE_PHOTO,1000);

    }

    @Override
    public void onGenerateFail() {
        handler.sendEmptyMessage(1002);
        sendMsg("保存失败，请重试！", 500L);
        saveType = 0;
    }

    /**
     * Queues the text as code 1001 after mTime ms. Empty text shows nothing.
     */
    private void sendMsg(String str,long mTime){
        if (!StringUtils.isEmpty(str)){
            msg = new Message();
            msg.what = 1001;
            msg.obj = str;
            handler.sendMessageDelayed(msg, mTime);
        }
    }
    /**
     * Round-trips the bitmap through PNG bytes and returns a freshly decoded copy. PNG is lossless
     * and ignores the quality argument.
     */
    private static Bitmap compressPNGBitmap(Bitmap bitmap, int compressRatio) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, compressRatio, baos);
        byte[] bitmapBytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }
    /**
     * Prepares and uploads the order cover so the mini program can show it. A successful upload
     * leads to onAliPhotoUploadSuccess, then updateOrderInfo, then the code 2 reply with isUpdate
     * set, which stores the url and calls gomini_app.
     */
    private void updatePicture(){
        isUpdate = false;
        showLoadingTitle("加载中...");
        // Without an upload token, the loading title is dismissed and "跳转失败，请重试！" (jump failed,
        // retry) shows after 500 ms.
        if (ObsUtils.getAliOssStsToken(this,"img",true) == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1002);
                    ToastUtils.show(OrderPhotoDetailsActivity.this,"跳转失败，请重试！");
                }
            }, 500);
            return;
        }
        AliOSSUtils.setOnAliOssUploadListener(this);
        Bitmap bitmap = null;
        if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
            coverPath = PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        } else {
            coverPath = PathConfig.orderCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        }

        bitmap = BitmapFactory.decodeFile(coverPath);
        // For stype 1 the cover is placed on a transparent canvas of the spec's pixel size, or of
        // its own size when there is no spec.
        if (idphotoOrder.getStype() == 1) {//证件照
            if (idphoto!=null)
                bitmap = ImageUtils.generateInchOneBitmap(bitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.parseColor("#00000000"));
            else
                bitmap = ImageUtils.generateInchOneBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), Color.parseColor("#00000000"));
        }
        float orginWidth = bitmap.getWidth();
        float orginHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale_x = 1.f;
        // Widths over 600 are halved and widths under 500 are scaled by 1.5. For example, 800
        // becomes 400 and 400 becomes 600, while 500 to 600 stays unchanged.
        if (orginWidth > 600) {
            scale_x = 0.5f;
        }else if (orginWidth < 500) {
            scale_x = 1.5f;
        }
        matrix.postScale(scale_x,scale_x);
        Bitmap originBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) orginWidth, (int) orginHeight, matrix, true);
        if (originBitmap!=null){
            // The scaled image is written to a copy in the cache folder and uploaded from there,
            // so the cover file keeps its own size for later previews and generation.
            String uploadPath = new File(getCacheDir(), new File(coverPath).getName()).getPath();
            ImageUtils.writeFile(uploadPath,originBitmap);
            // The remote key is orig/<today>/<first line's idphotoName>.png.
            String filePath = "orig/" + DateUtils.today() + "/" + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png";
            AliOSSUtils.uploadphoto(this, uploadPath, filePath);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AliOSSUtils.setOnAliOssUploadListener(null);
    }
    @Override
    public void onAliPhotoUploadSuccess(String photoPath) {
        if (idphotoOrder!=null&&photoPath!=null&&!StringUtils.isEmpty(photoPath)){
            CloudOrderInfoBean orderInfo=new CloudOrderInfoBean();
            orderInfo.setExImgUrl(photoPath);
            orderInfo.setKeyId(idphotoOrder.getKeyId());
            orderInfo.setExType(idphotoOrder.getType());
            orderInfo.setBuyNum(idphotoOrder.getOrderInfos().get(0).getNum());
            // The chosen colour is reloaded from the first order line, and its cloud id is added
            // to the bean when present.
            if (idphotoOrder.getOrderInfos().get(0).getCloudColorId()>0){
                idphotoColor=daoManager.getIdphotoColorByCloudID(idphotoOrder.getOrderInfos().get(0).getCloudColorId());
            }
            if (idphotoColor!=null){
                orderInfo.setExId(idphotoColor.getCloudId());
            }
            List<CloudOrderInfoBean> listInfos = new ArrayList<>();
            listInfos.add(orderInfo);
            updateOrderInfo(listInfos);
        }else {
            onAliUploadFail();
        }
    }

    @Override
    public void onAliPrintUploadSuccess(String filePath, String printPath) {
        Log.e("onPrintUploadSuccess: ","213");
    }

    @Override
    public void onAliUploadSuccess(String filePath) {
        Log.e("onPrintUploadSuccess: ","213");
    }

    @Override
    public void onAliUploadFail() {
        try {
            ToastUtils.show(this, "跳转失败，请重试！");

            handler.sendEmptyMessage(1002);
        } catch (Exception e){
        }
    }
    /**
     * Sends the first bean's image url for this order. "T" numbers add sys, timestamp, state and
     * codeId as in updateOrder, "U" numbers send only id and url, and other prefixes send nothing.
     */
    private void updateOrderInfo(List<CloudOrderInfoBean> infoList){
        if (infoList==null || infoList.size() == 0 || idphotoOrder == null)
            return;
        params=new HashMap<>();
        CloudOrderInfoBean info = infoList.get(0);
        params.put("id",""+idphotoOrder.getCloudId());
        params.put("exImgUrl",info.getExImgUrl());

        String orderNo = idphotoOrder.getNo();
        if (orderNo.startsWith("T")){
            String codeId = SharedUtils.getPhotoID(this);
            String mtime = System.currentTimeMillis()/1000+"";
            String state = NativeUtils.getProjectState(codeId,mtime);
            params.put("sys","android");
            params.put("timestamp",mtime);
            params.put("state",state);
            params.put("codeId", codeId);
            sendParams(apiAskService.updateOrderInfo(getPackageName(),params),LoadingConfig.NOLOAD);
        }else if (orderNo.startsWith("U")){
            sendParams(apiAskService.updateUserOrderInfo(params),LoadingConfig.NOLOAD);
        }
        // isUpdate is set even when nothing was sent. The loading title is dismissed after one
        // second regardless of the reply.
        isUpdate = true;
        handler.sendEmptyMessageDelayed(1002,1000);
    }


}
