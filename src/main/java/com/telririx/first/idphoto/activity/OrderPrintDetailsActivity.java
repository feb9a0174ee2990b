package com.telririx.first.idphoto.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Express;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.first.idphoto.dao.IdphotoPrint;
import com.telririx.first.idphoto.event.IdphotoEvent;
import com.telririx.first.idphoto.listener.OnGenerateListener;
import com.telririx.first.idphoto.utils.GenerateUtils;
import com.telririx.first.idphoto.view.MiniLanuchView;
import com.telririx.first.idphoto.view.SavePhotoView;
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
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

/**
 * Implements SavePhotoView's listener so the popup's choice comes back as onPhotoSave or
 * onPhotoShare, and OnGenerateListener so GenerateUtils can report whether it built the order's
 * image files.
 */
public class OrderPrintDetailsActivity extends IdphotoBaseActivity implements SavePhotoView.OnSavePhotoListener,OnGenerateListener {

    //获取控件
    private TextView tvNameAndMobile,tvDetailsAddr,tvOrderTitle,tvOrderNo,tvOrderTime,tvTotal,tvPreTotal,
            tvAlterAddr,tvCancelOrder,tvPay,tvIdphotoName,tvIdphotoSpces,tvIdphotoPrice,tvIdphotoType,tvEphotoM,tvSeeExpress,tvTypeNum;
    private ImageButton ibtnPlus,ibtnReduce;//+1   -1
    private RelativeLayout rlIdphotoContainer;
    private ImageView ivIdphoto;
    private SavePhotoView savePhotoView;
    private MiniLanuchView miniLanuchView;

    /**
     * Local database id of the order, taken from the "id" extra; 0 means no order was passed, and
     * then nothing is loaded and most actions return early.
     */
    private long id;
    /**
     * savePath and origlePath are per-order folders named after the order number and end in a
     * slash so file names can be appended; inchPath is the preview png chosen in setOrder.
     */
    private String savePath,inchPath,origlePath;
    /**
     * Quantity of print sheets on screen; setOrder sets it from the order info row, and the plus
     * and minus buttons change it without saving until goPay sends it.
     */
    private int typeNum=1;//规格数量
    /**
     * Where the screen was opened from, read from the "type" extra (default 4); onBack goes home
     * for 1 to 3, to the photo details for 0, and otherwise just finishes.
     */
    private int type;

    /**
     * Set just before AddAddrActivity is opened so the next ResumeDatas reloads the address once;
     * cleared on every resume.
     */
    private boolean isAddr = false;//是否更换地址回来
    /**
     * Set when OrderPayActivity is opened so the next resume re-reads the order and redraws the
     * status buttons.
     */
    private boolean isGoPay = false;
    private int saveType =0;//保存类型:0:默认,1:打印图片，2:原始图片
    /**
     * Which action the pending save or share is for: 1 share, 2 save, 0 idle; set before the
     * permission request and read by the SAVE_PHOTO handler.
     */
    private int photoType = 0;
    /**
     * Usable row width in pixels, computed once in initDatas and split between the photo and its
     * container in setImgphoto.
     */
    private int MaxWidth;//最大宽度
    /**
     * Print subtotal; setTypeNum replaces it with the discounted total, and case 2 of the Handler
     * writes it into the database with the new comType.
     */
    private float total;
    /**
     * Price of the electronic photo, used in the strike-through price and the saving shown in
     * tvPreTotal; replaced by the photo's own price when the photo is found.
     */
    private float photoPrice =3.88f;//电子照片的单价

    private IWXAPI iwxapi;//微信api
    private ClipboardManager clipboardManager;//剪切管理器
    private IdphotoOrder idphotoOrder;//订单
    /**
     * First entry of the order's info list, holding the recipient, address, quantity and photo
     * file name.
     */
    private IdphotoOrderInfo listOrderInfos;//订单Info
    private Idphoto idphoto;
    private IdphotoPrint idphotoPrint;
    private DaoManager daoManager;
    private UpdateOrderStatusBean updateOrderStatusBean;
    private OrderDetailsBean orderDetailsBean;
    private OrderPrintInfoBean orderUpdateInfoBean;
    /**
     * Kept in a field so the confirm listener can close the popup, which is built with
     * autoDismiss(false) and so does not close by itself.
     */
    private BasePopupView handlePopup;

    /**
     * Handler code that starts the actual save or share; it differs from the other codes used here
     * (1, 2, 3, 1001, 1002).
     */
    private static final int SAVE_PHOTO = 20001;//保存照片
    /**
     * Reused for each message; a new Message is created every time before sending, because a
     * Message already queued cannot be sent again.
     */
    private Message msg;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_print_details);
    }

    /**
     * The save popup and the mini program popup are built once here and reused each time a popup
     * is shown.
     */
    @Override
    public void initViews() {
        super.initViews();
        tvNameAndMobile = (TextView)findViewById(R.id.tvNameAndMobile);
        tvDetailsAddr = (TextView)findViewById(R.id.tvDetailsAddr);
        ivIdphoto = (ImageView)findViewById(R.id.ivIdphoto);
        tvIdphotoName = (TextView)findViewById(R.id.tvIdphotoName);
        tvIdphotoSpces = (TextView)findViewById(R.id.tvIdphotoSpces);
        tvIdphotoPrice = (TextView)findViewById(R.id.tvIdphotoPrice);
        tvIdphotoType = (TextView)findViewById(R.id.tvIdphotoType);
        ibtnReduce = (ImageButton)findViewById(R.id.ibtnReduce);
        tvTypeNum = (TextView)findViewById(R.id.tvTypeNum);
        ibtnPlus = (ImageButton)findViewById(R.id.ibtnPlus);
        rlIdphotoContainer = (RelativeLayout)findViewById(R.id.rlIdphotoContainer);
        tvTotal = (TextView)findViewById(R.id.tvTotal);
        tvOrderTitle = (TextView)findViewById(R.id.tvOrderTitle);
        tvOrderNo = (TextView)findViewById(R.id.tvOrderNo);
        tvOrderTime = (TextView)findViewById(R.id.tvOrderTime);
        tvPreTotal = (TextView)findViewById(R.id.tvPreTotal);
        tvAlterAddr = (TextView)findViewById(R.id.tvAlterAddr);
        tvCancelOrder = (TextView)findViewById(R.id.tvCancelOrder);
        tvPay = (TextView)findViewById(R.id.tvPay);
        tvSeeExpress = (TextView)findViewById(R.id.tvSeeExpress);
        tvEphotoM = (TextView)findViewById(R.id.tvEphotoM);

        savePhotoView = new SavePhotoView(this);
        miniLanuchView = new MiniLanuchView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_order_details));

        //注册一个wxapi到微信中
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //将该app注册到微信
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        id = getIntent().getLongExtra("id",0);
        // Default 4 matches no branch in onBack, so a screen opened without "type" just closes on
        // back.
        type = getIntent().getIntExtra("type",4);
        daoManager = DaoManager.getInstance(this);
        if (id > 0){
            //订单
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder != null){
                // Sets comType to 1 on the in-memory order only; case 2 of the Handler later
                // replaces it with the exType the server returns.
                idphotoOrder.setComType(1);
                //证件照
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                //订单附加信息
                listOrderInfos = idphotoOrder.getOrderInfos().get(0);
                if (idphoto != null){
                    //规格
                    idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
                    //获取该照片的电子版价格
                    photoPrice = idphoto.getPrice();
                    tvEphotoM.setText("¥"+photoPrice);
                }
            }
        }

        if (idphotoOrder != null){
            // Both per-order folders are created up front so later listFiles calls find a
            // directory; they stay empty until GenerateUtils fills them.
            savePath = PathConfig.orderPhotoPath+idphotoOrder.getNo()+"/";
            origlePath = PathConfig.orderOriginalPath+idphotoOrder.getNo()+"/";
            if (!FileUtils.isFolderExist(savePath))FileUtils.makeFolders(savePath);
            if (!FileUtils.isFolderExist(origlePath))FileUtils.makeFolders(origlePath);
        }

        // 79 dp covers the 40 dp padding, the 24 dp right margin and 15 dp of gap; for example a
        // 1080 px screen at density 3 gives 1080 - 237 = 843 px.
        MaxWidth = BaseApplication.width - (int)DisplayUtils.dp2px(this,79);//40的padding   24的右边距  15是右边有间距

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * Runs on every return to the screen, but only reloads data after an address edit or a payment
     * attempt, as flagged by isAddr and isGoPay.
     */
    @Override
    public void ResumeDatas() {
        //如果更改地址回来
        if (isAddr){
            //获取订单
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder != null){
                listOrderInfos = idphotoOrder.getOrderInfos().get(0);
                if (listOrderInfos != null){
                    try {
                        // Same filling as setOrder: name first, mobile appended after two spaces,
                        // and the "&039" sequence in the address shown as a space; errors are
                        // ignored and leave the old text.
                        if (!StringUtils.isEmpty(listOrderInfos.getName()))tvNameAndMobile.setText(listOrderInfos.getName());
                        if (!StringUtils.isEmpty(listOrderInfos.getMobile()))tvNameAndMobile.append("  "+listOrderInfos.getMobile());
                        if (!StringUtils.isEmpty(listOrderInfos.getAddr()))tvDetailsAddr.setText(listOrderInfos.getAddr().replaceAll("&039"," "));
                    }catch (Exception e){

                    }
                }
            }
        }
        isAddr = false;

            //如果是去支付的回来 需要修改支付按钮
            if (isGoPay){
                // The payment screen may have changed the stored status, so the order is re-read
                // before setOrderStatus picks the buttons.
                if (id>0) idphotoOrder = daoManager.getIdphotoOrder(id);
                setOrderStatus();
                isGoPay = false;
            }

    }

    /**
     * Bolds the titles, strikes through the electronic photo price, fills the screen from local
     * data, then asks for the server's view of the order without a loading indicator.
     */
    @Override
    public void setDatas() {
        setFakeBoldText(tvIdphotoName);
        setFakeBoldText(tvOrderTitle);

        tvEphotoM.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        setOrder();
        //获取详情
        getOrderDetails(LoadingConfig.NOLOAD);
    }

    /**
     * Asks the server for the order; the reply arrives as an OrderDetailsBean, becomes Handler
     * case 3 and goes through setCloudOrder.
     */
    private void getOrderDetails(int loading){
        if (idphotoOrder == null)return;
        // A paid order that already has an express number stored has nothing left to sync, so no
        // request is made.
        if (idphotoOrder.getStatus() == 1 && !StringUtils.isEmpty(idphotoOrder.getExpress_no()))return;

        String orderNo = idphotoOrder.getNo();
        // The order number's prefix picks the endpoint: "T" uses orderDetails, "U" uses
        // orderUserDetails, and any other prefix sends nothing.
        if (orderNo.startsWith("T")){
            //订单详情
            sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()),loading);

        }else if (orderNo.startsWith("U")){
            //用户订单详情
            sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId()),loading);
        }
    }

    /**
     * Fills the address, status, quantity, number and time from the order, then the photo section.
     */
    private void setOrder(){
        if (idphotoOrder == null || listOrderInfos == null)return;
        // The watermarked png is preferred; otherwise the plain order photo path is used, whether
        // or not that file exists, and loadPhoto checks it again.
        if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath+listOrderInfos.getIdphotoName()+".png")){
            inchPath = PathConfig.orderWatermarkPhotoPath+listOrderInfos.getIdphotoName()+".png";
        }else {
            inchPath = PathConfig.orderPhotoPath+listOrderInfos.getIdphotoName()+".png";
        }
        // Any exception here skips the remaining view updates in the block, but setIdphoto below
        // still runs.
        try {
            typeNum = listOrderInfos.getNum();
            if (!StringUtils.isEmpty(listOrderInfos.getName())) tvNameAndMobile.setText(listOrderInfos.getName());
            if (!StringUtils.isEmpty(listOrderInfos.getMobile())) tvNameAndMobile.append("  "+listOrderInfos.getMobile());
            if (!StringUtils.isEmpty(listOrderInfos.getAddr())) tvDetailsAddr.setText(listOrderInfos.getAddr().replaceAll("&039"," "));
            setOrderStatus();
            tvTypeNum.setText(""+typeNum);
            //订单号
            tvOrderNo.setText(idphotoOrder.getNo());
            //时间
            tvOrderTime.setText(DateUtils.orderStampToDate(idphotoOrder.getCreateTime().longValue()*1000L));
        }catch (Exception e){

        }
        setIdphoto();
    }

    /**
     * Hides all four action buttons first, so any status other than 0, 1 or 2 shows none of them,
     * then shows a set for the order's status.
     */
    private void setOrderStatus(){
        try {
            tvAlterAddr.setVisibility(View.GONE);
            tvCancelOrder.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvSeeExpress.setVisibility(View.GONE);
            // Status 0 (unpaid) shows change address, cancel and pay.
            if (idphotoOrder.getStatus() == 0){
                //未付款
                tvAlterAddr.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.VISIBLE);
                tvPay.setText("去支付");
            }else if (idphotoOrder.getStatus() == 2){
                //取消订单
                tvAlterAddr.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.VISIBLE);
                tvPay.setText("重新提交");
            }else if (idphotoOrder.getStatus() == 1){
                // Status 1 (paid) reuses the same buttons with new meanings: pay becomes save,
                // change address becomes share, and cancel becomes view delivery; onClick and
                // goPay check status 1 to give these meanings.
                tvPay.setVisibility(View.VISIBLE);
                tvPay.setText("保存");

                tvAlterAddr.setVisibility(View.VISIBLE);
                tvAlterAddr.setText("分享");
                tvAlterAddr.setBackgroundResource(R.drawable.blue_bg_n);
                tvAlterAddr.setTextColor(Color.parseColor("#ffffff"));

                tvCancelOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setText("查看物流");
                // Hiding plus and minus stops the quantity of a paid order from changing.
                ibtnPlus.setVisibility(View.GONE);
                ibtnReduce.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * Fills the photo name, its size as "W×Hpx | W×Hmm", and the prices, then loads the preview
     * image.
     */
    private void setIdphoto(){
        if (idphoto != null) {
            try{
                if (!StringUtils.isEmpty(idphoto.getName())) tvIdphotoName.setText(idphoto.getName());
                tvIdphotoSpces.setText(idphoto.getPWidth()+"×"+idphoto.getPHeight()+"px"+" | "+idphoto.getMWidth()+"×"+idphoto.getMHeight()+"mm");
                if (idphotoPrint != null){
                    // Print subtotal before any discount, for example 10.0 per sheet times 3
                    // sheets gives 30.0.
                    total = idphotoPrint.getPPrice()*typeNum;
                    tvIdphotoPrice.setText("¥"+idphotoPrint.getPPrice());
                    tvIdphotoType.setText("冲印版数（"+idphotoPrint.getPNum()+"张/版）:");
                    // The total shown comes from the stored order total, rounded half up to 2
                    // places, not from the subtotal just computed.
                    BigDecimal FormatPrice = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                    tvTotal.setText("¥"+FormatPrice.toString());

                    // The amount in tvPreTotal is the electronic photo price plus 20% of the
                    // subtotal for 2 sheets or 30% for 3 or more; with 10.0 per sheet, 3 sheets
                    // and 3.88, that is 9.0 + 3.88 = 12.88.
                    float v;
                    if (typeNum  <= 1){
                        v = photoPrice;
                    }else if (typeNum <= 2){
                        v = total * 0.2f;
                        v += photoPrice;
                    }else {
                        v = total * 0.3f;
                        v += photoPrice;
                    }
                    BigDecimal f1 = new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
                    tvPreTotal.setText("¥"+f1.toString());
                }

            }catch (Exception e){

            }
            // Runs even when no print spec was found, but setImgphoto then ignores the bitmap.
            loadPhoto();
        }
    }

    /**
     * Glide decodes the file asynchronously and delivers the bitmap to setImgphoto; nothing
     * happens if the file is missing.
     */
    private void loadPhoto(){
        if (FileUtils.isFileExist(inchPath)){
            Glide.with(this).asBitmap().load(inchPath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null)setImgphoto(resource);
                }
            });
        }
    }

    /**
     * Does nothing without a bitmap or a print spec.
     */
    private void setImgphoto(Bitmap bitmap){
        if (bitmap != null && idphotoPrint != null){
            // The photo takes 2/5 of the row width; for MaxWidth 843 that is 337 px.
            int MinWidth = MaxWidth * 2 / 5;//宽度
            // The product and division are int arithmetic, so the height is truncated before it
            // becomes a float; a 295×413 bitmap gives 413*337/295 = 471 px.
            float ProportiongHeight= bitmap.getHeight()*MinWidth/bitmap.getWidth();

            RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(MinWidth,(int)ProportiongHeight);
            layoutParams.setMargins(0, (int)DisplayUtils.dp2px(this,0),0,(int)DisplayUtils.dp2px(this,0));
            ivIdphoto.setLayoutParams(layoutParams);
            ivIdphoto.setImageBitmap(bitmap);


            // The container takes the rest of the row (843 - 337 = 506 px in the example) at the
            // photo's height, with a 15 dp left margin.
            LinearLayout.LayoutParams  param = new LinearLayout.LayoutParams(MaxWidth-MinWidth,(int)(ProportiongHeight+DisplayUtils.dp2px(this,0)*2));
            param.setMargins((int)DisplayUtils.dp2px(this,15),0,0,0);
            rlIdphotoContainer.setLayoutParams(param);
        }
    }

    /**
     * Clicks on the buttons go to onClick; the save popup's choice goes to onPhotoSave or
     * onPhotoShare.
     */
    @Override
    public void setListener() {
        ibtnReduce.setOnClickListener(this);
        ibtnPlus.setOnClickListener(this);
        tvAlterAddr.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvSeeExpress.setOnClickListener(this);

        savePhotoView.setOnSavePhotoListener(this);
    }

    /**
     * Leaves through the screen chosen by type; the activity finishes in every case.
     */
    @Override
    public void onBack() {
        if (type ==1 || type == 2 || type ==3){
            //跳到首页
            intent = new Intent(this,HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Jump(intent);
        }else if (type == 0){
            //跳到详情页
            intent = new Intent(this,IdphotoDetailsActivity.class);
            // Without a loaded photo, the details screen is opened without an "id" extra.
            if (idphoto != null)intent.putExtra("id",idphoto.getId());
            Jump(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled and consumed, so a held key does not repeat the
        // navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes each reply by body class: 1 for a status update, 2 for an order info update, 3 for
     * order details; any other body is sent as what 0, which the Handler ignores.
     */
    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean){
            msg.what = 1;
        }else if (response.body() instanceof OrderPrintInfoBean){
            msg.what = 2;
        }else if (response.body() instanceof OrderDetailsBean){
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtnReduce:
                // The quantity cannot go below 1.
                if (typeNum <=1){
                    return;
                }
                setTypeNum(-1);
                break;
            // On a paid order this button shares the photo; otherwise it opens the address editor.
            case R.id.tvAlterAddr:
                if (idphotoOrder.getStatus() == 1){
                    // When the mini program flag is 1, the user first picks between opening the
                    // mini program at this order and continuing to share in the app.
                    if (SharedUtils.getIsMp(this) == 1){
                        String userName = String.valueOf(SharedUtils.getMpID(this));
                        // The mini program path carries the order's cloud id and number as query
                        // values after the stored home path.
                        String path = SharedUtils.getHomePath(this)+"?type=order&id="+idphotoOrder.getCloudId()+"&no="+idphotoOrder.getNo();
                        //跳小程序
                        miniLanuchView.setType(2);
                        miniLanuchView.setOnMiniLanchListener(new MiniLanuchView.OnMiniLanchListener() {
                            @Override
                            public void onGoMiniProject() {
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = userName; // 填小程序原始id
                                req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                iwxapi.sendReq(req);
                            }

                            @Override
                            public void onContins() {
                                // permissionType 1 makes onPermission show the save popup, and
                                // photoType 1 makes the SAVE_PHOTO step share rather than save.
                                permissionType = 1;
                                photoType = 1;
                                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        });

                        // The popup closes on back but not on a touch outside it.
                        new XPopup.Builder(this).dismissOnBackPressed(true).dismissOnTouchOutside(false)
                                .asCustom(miniLanuchView)
                                .show();

                    }else {
                        permissionType =1;
                        photoType = 1;
                        initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }else {
                    //修改地址信息
                    if (idphotoOrder != null){
                        // Set before leaving so the address is re-read when this screen resumes.
                        isAddr = true;
                        intent = new Intent(this,AddAddrActivity.class);
                        intent.putExtra("orderId",idphotoOrder.getCloudId());
                        Jump(intent);
                    }
                }
               break;
            case R.id.tvCancelOrder:
                // On a paid order this button shows the delivery details; otherwise it asks to
                // cancel the order.
                if (idphotoOrder.getStatus() == 1){
                    //查看物流
                    goSeeExpres();
                }else {
                    //取消订单
                    cancelOrder();
                }
                break;
            // goPay picks the action from the status: pay, resubmit or save.
            case R.id.tvPay:
                //去支付
                goPay();
                break;
            // There is no upper limit on the quantity.
            case R.id.ibtnPlus:
                //加一
                setTypeNum(1);
                break;
            case R.id.tvSeeExpress:
                //查看物流
                goSeeExpres();
                break;
        }
    }

    /*查看物流*/
    private void goSeeExpres(){
        // Picks one of three notices: the server's express number for a paid order, the locally
        // stored number when no server reply has arrived, or a notice that the order is still
        // being packed.
        if (idphotoOrder == null)return;
        //有物流单号且订单已付款时显示物流信息
        if (orderDetailsBean != null && orderDetailsBean.getData() != null && orderDetailsBean.getData().getExpress() != null && !StringUtils.isEmpty(orderDetailsBean.getData().getExpress().getNo()) && orderDetailsBean.getData().getStatus() == 1){
            // The carrier name comes from the local Express table, looked up by the server's id;
            // a carrier missing there shows no dialog.
            Express expressByCloudID = DaoManager.getInstance(this).getExpressByCloudID(orderDetailsBean.getData().getExpress().geteId());
            if (expressByCloudID != null){
                // The copy text is "carrier:number", and the confirm button of this dialog copies
                // it.
                seeExpress("物流提醒",
                        "物流快递："+(expressByCloudID.getName())+"\n"+
                                "快递单号："+orderDetailsBean.getData().getExpress().getNo()+"\n"+
                                "请自行查看物流状态",
                        expressByCloudID.getName()+":"+orderDetailsBean.getData().getExpress().getNo(),true);
            }
        }else if (orderDetailsBean == null && !StringUtils.isEmpty(idphotoOrder.getExpress_no())){
            // A paid order with a stored number is not fetched again (getOrderDetails): show that one
            Express express = DaoManager.getInstance(this).getExpressByCloudID(idphotoOrder.getExpress_type());
            if (express != null){
                seeExpress("物流提醒","物流快递："+express.getName()+"\n快递单号："+idphotoOrder.getExpress_no()+"\n请自行查看物流状态",
                        express.getName()+":"+idphotoOrder.getExpress_no(),true);
            }
        }else {
            // isExpress false makes the confirm button "确定" and skips the copy.
            seeExpress("物流提醒","订单正在努力打包中,请耐心等待!","",false);
        }
    }

    /*查看物流弹窗*/
    private void seeExpress(String title,String content,String copyStr,boolean isExpress){
        new XPopup.Builder(this)
                .asConfirm(title, content,"取消", isExpress ? "复制" : "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Copies only when the dialog is an express notice with a
                                // non-empty text.
                                if (isExpress && !StringUtils.isEmpty(copyStr)){
                                    ClipData clipData = ClipData.newPlainText("express",copyStr);
                                    clipboardManager.setPrimaryClip(clipData);
                                    ToastUtils.show(OrderPrintDetailsActivity.this, "复制成功");
                                }
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, !isExpress)
                .show();
    }

    /*未付款或已取消时去支付或重新提交，已付款时保存照片*/
    private void goPay(){
        //订单
        if (idphotoOrder == null || listOrderInfos == null)return;
        // Unpaid (0) and cancelled (2) orders go to payment, after the quantity has been synced.
        if (idphotoOrder.getStatus() == 2 ||idphotoOrder.getStatus() == 0){
            //重新提交
            if (listOrderInfos.getNum() == typeNum){
                //跳去支付
                intent = new Intent(this,OrderPayActivity.class);
                // The local order id is passed as "orderId", with type 4 and oriType 1.
                intent.putExtra("orderId",idphotoOrder.getId());
                intent.putExtra("type",4);
                intent.putExtra("oriType",1);
                Jump(intent);
                // Set so that returning from the payment screen refreshes the status buttons.
                isGoPay = true;
            }else {
                //修改订单数量
                String orderNo = idphotoOrder.getNo();
                CloudOrderInfoBean cloudOrderInfoBean = new CloudOrderInfoBean();
                cloudOrderInfoBean.setBuyNum(typeNum);
                cloudOrderInfoBean.setExType(idphotoOrder.getType());
                cloudOrderInfoBean.setKeyId(idphotoOrder.getKeyId());
                List<CloudOrderInfoBean> data = new ArrayList<>();
                data.add(cloudOrderInfoBean);
                // The request carries the order's cloud id, the new quantity and the current
                // recipient and address.
                params = new HashMap<String,Object>();
                params.put("id",""+idphotoOrder.getCloudId());
                params.put("buyNum",typeNum);
                params.put("name",listOrderInfos.getName());
                params.put("mobile",listOrderInfos.getMobile());
                params.put("addr",listOrderInfos.getAddr());

                // The number prefix picks the endpoint again: "T" orders go to updateOrderInfo and
                // "U" orders to updateUserOrderInfo; any other prefix sends nothing.
                if (orderNo.startsWith("T")){
                    //修改订单
                    String timestamp = (System.currentTimeMillis()/1000)+"";
                    String projectState = NativeUtils.getProjectState(SharedUtils.getPhotoID(this),timestamp);
                    params.put("sys","android");
                    params.put("timestamp",timestamp);
                    params.put("state",projectState);
                    params.put("codeId",SharedUtils.getPhotoID(this));
                    sendParams(apiAskService.updateOrderInfo(getPackageName(),params),LoadingConfig.SUBMITLOAD);
                }else if (orderNo.startsWith("U")){
                    //修改用户订单
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("token", UserContact.userBean.getToken());
                    // The "U" request sends only the common fields, with no sys, timestamp, state
                    // or codeId.
                    sendParams(apiAskService.updateUserOrderInfo(params),LoadingConfig.SUBMITLOAD);
                }
            }
        }else if (idphotoOrder.getStatus() == 1){
            //保存
            if (SharedUtils.getIsMp(this) == 1){
                String userName = String.valueOf(SharedUtils.getMpID(this));
                String path = SharedUtils.getHomePath(this)+"?type=order&id="+idphotoOrder.getCloudId()+"&no="+idphotoOrder.getNo();
                //跳小程序  保存
                miniLanuchView.setType(1);
                miniLanuchView.setOnMiniLanchListener(new MiniLanuchView.OnMiniLanchListener() {
                    @Override
                    public void onGoMiniProject() {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = userName; // 填小程序原始id
                        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        iwxapi.sendReq(req);
                    }

                    @Override
                    public void onContins() {
                        permissionType = 1;
                        photoType = 2;
                        initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                });

                new XPopup.Builder(this).dismissOnBackPressed(true).dismissOnTouchOutside(false)
                        .asCustom(miniLanuchView)
                        .show();
            }else {
                permissionType =1;
                photoType = 2;
                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    /*分享图片*/
    private void goShare(){
        File file = new File(savePath);
        File[] files = file.listFiles();
        // files[0] is the order's own photo, ahead of the other backgrounds' name-<colour id> files
        if (files != null) Arrays.sort(files, (a, b) -> a.getName().length() - b.getName().length());
        // Only one file is shared, even when the folder holds several.
        if (files != null && files.length>0)SendUtils.shareMulti(new File[]{files[0]},this);
        handler.sendEmptyMessage(1002);
    }

    /*原图分享*/
    private void gooriShare(){
        File file = new File(origlePath);
        File[] files = file.listFiles();
        if (files != null) Arrays.sort(files, (a, b) -> a.getName().length() - b.getName().length());
        if (files != null && files.length>0)SendUtils.shareMulti(new File[]{files[0]},this);
        handler.sendEmptyMessage(1002);
    }

    /*保存照片*/
    private void savePicture(){
        if (FileUtils.isFolderExist(savePath)){
            try {
                File file = new File(savePath);
                File[] files = file.listFiles();
                if (files != null) Arrays.sort(files, (a, b) -> a.getName().length() - b.getName().length());
                // An empty folder makes files[0] throw, and a null listing throws too; both end in
                // the catch below.
                if (files[0].isFile()){
                    String path = files[0].getAbsolutePath();
                    int index = path.lastIndexOf("/");
                    // The new name is the saveType digit followed by the file name minus its first
                    // two characters; for "/dir/ab12.png" and saveType 1, index+3 skips "/ab" and
                    // the name becomes "112.png".
                    String fileFullName = (saveType + path.substring(index+3));
                    // An existing copy with that name is kept and not copied again.
                    if (!FileUtils.isFileExist(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileFullName)){
                        FileUtils.copyFile(path,PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileFullName);
                    }
                    // A media scan is requested on the copy (a folder's files are not indexed) so
                    // that it shows up in galleries.
                    Uri uri = Uri.fromFile(new File(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileFullName));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
                }
                // The loading title closes after 100 ms, and the success dialog opens after 500 ms.
                handler.sendEmptyMessageDelayed(1002,100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                },500);
            }catch (Exception e){
                // On failure the loading title closes after 100 ms and the toast shows after 500
                // ms through Handler code 1001.
                handler.sendEmptyMessageDelayed(1002,100);
                sendMsg("保存失败",500);
            }
        }
    }
    /*保存原图*/
    private void saveoriglePicture(){
        if (FileUtils.isFolderExist(origlePath)){
            try {
                File file = new File(origlePath);
                File[] files = file.listFiles();
                if (files != null) Arrays.sort(files, (a, b) -> a.getName().length() - b.getName().length());
                int length = files.length;
                if (files[0].isFile()){
                    String path = files[0].getAbsolutePath();
                    int index = path.lastIndexOf("/");
                    // index+2 skips the slash and one character; for "/dir/x5.png" and saveType 2
                    // the name becomes "25.png".
                    String fileFullName = (saveType + path.substring(index + 2));

                    if (!FileUtils.isFileExist(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileFullName)){
                        FileUtils.copyFile(path,PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileFullName);
                    }
                    Uri uri = Uri.fromFile(new File(PathConfig.picturePath+idphotoOrder.getNo()+"/"+fileFullName));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
                }
                handler.sendEmptyMessageDelayed(1002,100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                },500);
            }catch (Exception e){
                handler.sendEmptyMessageDelayed(1002,100);
                sendMsg("保存失败",500);
            }
        }
    }

    /*显示保存成功提示Dialog*/
    private void saveSuccessDialog(){
        // The message names the standard Pictures directory; the trailing true hides the cancel
        // button.
        new XPopup.Builder(this).asConfirm("保存提醒", "已保存本地"+(Environment.DIRECTORY_PICTURES)+"文件下", new OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        },true).show();
    }

    /**
     * Only acts when permissionType is 1, as both the share and save paths set it; it makes sure
     * the picture root exists, then shows the popup whose choice calls onPhotoSave or
     * onPhotoShare.
     */
    @Override
    protected void onPermission() {
        if (permissionType == 1){
            if (!FileUtils.isFolderExist(PathConfig.picturePath))FileUtils.makeFolders(PathConfig.picturePath);
            //弹出对话框
            new XPopup.Builder(this).asCustom(savePhotoView).show();
        }
    }

    /*取消订单*/
    private void cancelOrder(){
        if (idphotoOrder == null)return;
        //先询问是否取消
        handlePopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false)
                .asConfirm("操作提醒", "您确定要取消当前订单吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goCancelOrder();//取消订单
                        if (handlePopup != null)handlePopup.dismiss();
                    }
                });
        handlePopup.show();
    }

    /*开始取消订单操作*/
    private void goCancelOrder(){
        if (idphotoOrder == null)return;
        String orderNo = idphotoOrder.getNo();

        ToastUtils.show(this,"取消订单成功");
        // The status is written before the in-memory order is changed, so both agree when the
        // event is handled.
        daoManager.updateIdphotoOrderStatus(idphotoOrder.getCloudId(),2);
        idphotoOrder.setStatus(2);
        tvCancelOrder.setVisibility(View.GONE);
        if (idphotoOrder.getStatus() == 2){
            tvPay.setText("重新提交");
        }
        sendEventMsg(40001);
    }

    /*设置数量 计算冲印价格*/
    private void setTypeNum(int size){
        if (idphotoPrint == null)return;
        typeNum += size;
        tvTypeNum.setText(typeNum+"");

        //冲印独立费用
        float totalprint = idphotoPrint.getPPrice() * typeNum;
        total = totalprint;

        // Same saving-plus-photo-price figure as in setIdphoto.
        float v;//上次的钱
        if (typeNum  <= 1){
            v = photoPrice;
        }else if (typeNum <= 2){
            v = total * 0.2f;
            v += photoPrice;
        }else{
            v = total * 0.3f;
            v += photoPrice;
        }

        // The discount tiers are none for 1 sheet, 20% off for 2 and 30% off for 3 or more; with
        // 10.0 per sheet and 2 sheets, total becomes 16.00 and tvPreTotal shows 4.0 + 3.88 = 7.88.
        if (typeNum  > 1){
            if (typeNum <= 2){
                total = totalprint * 0.8f;
            }else {
                total = totalprint * 0.7f;
            }
        }
        // Unlike setIdphoto, the total shown here is the value just computed, not the stored order
        // total.
        BigDecimal FormatPrice = new BigDecimal(total).setScale(2, RoundingMode.HALF_UP);
        tvTotal.setText("¥"+FormatPrice.toString());

        BigDecimal f1 = new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
        tvPreTotal.setText("¥"+f1.toString());
    }

    /**
     * saveType 1 selects the print image; whether it is then saved or shared depends on photoType,
     * already set.
     */
    @Override
    public void onPhotoSave() {
        saveType = 1;
        testingPhoto();
    }

    /**
     * saveType 2 selects the original photo.
     */
    @Override
    public void onPhotoShare() {
        saveType = 2;
        testingPhoto();
    }

    /*判断照片文件是否存在，存在直接调用，不存在生成再调用*/
    private void testingPhoto(){
        if (idphotoOrder == null)return;
        if (photoType == 2){
            showLoadingTitle("保存中...");
        }else if (photoType == 1){
            showLoadingTitle("加载中...");
        }
        //判断文件夹是否存在，存在则直接分享保存，不存在则生成打印照片  然后分享保存
        int length = 0;
        if (saveType == 1){
            if (FileUtils.isFolderExist(savePath)){
                File file = new File(savePath);
                length = file.listFiles().length;
            }
        }else if (saveType == 2){
            if (FileUtils.isFolderExist(origlePath)){
                File file = new File(origlePath);
                length = file.listFiles().length;
            }
        }

        // A missing or empty folder leaves length at 0, so GenerateUtils builds the images and
        // reports to onGenerateSuccess or onGenerateFail.
        if (length < 1){
            if (saveType == 1){
                GenerateUtils.generatePrintIdPhoto(idphotoOrder,this,this);
            }else if (saveType == 2){
                GenerateUtils.generatePrintOriIdPhoto(idphotoOrder,this,this);
            }
        }else {
            // Files already exist, so SAVE_PHOTO is sent after 800 ms while the loading title
            // stays up.
            handler.sendEmptyMessageDelayed(SAVE_PHOTO,800);
        }
    }

    @Override
    public void onGenerateSuccess() {
        // Generation finished; SAVE_PHOTO follows after 1000 ms.
        handler.sendEmptyMessageDelayed(SAVE_PHOTO,1000);
    }

    @Override
    public void onGenerateFail() {
        // Closes the loading title, shows the error after 500 ms and clears saveType so a late
        // SAVE_PHOTO does nothing; photoType is left as it was.
        handler.sendEmptyMessage(1002);
        sendMsg("保存失败，请重试！",500);
        saveType = 0;
    }

    /**
     * Created with the looper of the thread that builds the activity, which is the main thread, so
     * every case can touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1002:
                    titleDisMiss();
                    break;
                case 1001:
                    ToastUtils.show(OrderPrintDetailsActivity.this,msg.obj.toString());
                    break;

                // photoType picks share or save and saveType picks the folder; any other pair does
                // nothing, and both are reset afterwards.
                case SAVE_PHOTO:
                    if (photoType == 1){
                        if (saveType == 1){
                            //分享打印照片
                            goShare();
                        }else if (saveType == 2){
                            //分享原图
                            gooriShare();
                        }
                    }else if (photoType == 2){
                        if (saveType == 1){
                            //保存打印照片
                            savePicture();
                        }else if (saveType == 2){
                            //保存原图
                            saveoriglePicture();
                        }
                    }
                    saveType = 0;
                    photoType = 0;
                    break;
                // A status update reply with stateCode 0 means the cancellation was accepted; the
                // button is hidden and event 40001 posted only when data is present.
                case 1://取消订单
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null){
                        if (updateOrderStatusBean.getStateCode() == 0){
                            ToastUtils.show(OrderPrintDetailsActivity.this,"取消订单成功");
                            if (updateOrderStatusBean.getData() != null){
                                tvCancelOrder.setVisibility(View.GONE);

                                //发送消息
                                sendEventMsg(40001);//订单

                            }
                        }else {
                            ToastUtils.show(OrderPrintDetailsActivity.this,"取消订单失败");
                        }
                    }
                    break;
                // A quantity update was accepted: comType and the discounted total are stored, the
                // local count is updated, and goPay runs again and now reaches the payment screen.
                case 2:
                    orderUpdateInfoBean = (OrderPrintInfoBean) msg.obj;
                    if (orderUpdateInfoBean != null && orderUpdateInfoBean.getStateCode() == 0 && orderUpdateInfoBean.getData() != null){
                        //修改订单版数
                        daoManager.updateIdphotoOrderComType(orderUpdateInfoBean.getData().getId(),orderUpdateInfoBean.getData().getInfo().getExType(),total);
                        if (idphotoOrder != null)idphotoOrder.setComType(orderUpdateInfoBean.getData().getInfo().getExType());
                        updateOrderInfo();
                        goPay();
                    }

                    break;
                // Order details are applied only when the reply has stateCode 0 and data.
                case 3:
                    //订单详情
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null){
                        if (orderDetailsBean.getStateCode() == 0){
                            if (orderDetailsBean.getData() != null){
                                setCloudOrder();
                            }
                        }
                    }

                    break;
            }
        }
    };

    /*修改云端订单状态到本地*/
    private void setCloudOrder(){
        if (idphotoOrder == null)return;
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())){
            //如果物流单号不为空
            daoManager.updateOrderExpress(orderDetailsBean.getData().getId(),orderDetailsBean.getData().getExpress_type(),orderDetailsBean.getData().getExpress_no());
            idphotoOrder.setExpress_no(orderDetailsBean.getData().getExpress_no());
            idphotoOrder.setExpress_type(orderDetailsBean.getData().getExpress_type());
        }

        // Only a server status of 1 is written locally; with any other differing status the local
        // one is kept, but the buttons are still redrawn and event 40002 is still posted.
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()){
            if (orderDetailsBean.getData().getStatus() == 1){
                daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(),orderDetailsBean.getData().getStatus());
                idphotoOrder.setStatus(orderDetailsBean.getData().getStatus());
            }
            setOrderStatus();

            //订单状态有改变
            sendEventMsg(40002);//打印订单
        }

    }

    /*修改本地订单信息*/
    private void updateOrderInfo(){
        //先修改本地订单总价
        try {
            if (idphotoOrder != null && idphotoPrint != null){
                // Same discount tiers as setTypeNum, counted from the top: 3 or more sheets pay
                // 70% and 2 sheets pay 80%; 12.0 per sheet times 3 sheets gives 36.0 and a stored
                // total of 25.2.
                float pPrice = idphotoPrint.getPPrice();//单价
                float f = pPrice * typeNum;//计算起来的钱
                float price = f;
                if (typeNum >= 3){
                    price = f * 0.7f;
                }else if (typeNum >= 2){
                    price = f * 0.8f;
                }
                //修改价格
                daoManager.updateOrderTotal(idphotoOrder,price);
            }
            // The stored count and update time come from the server's reply, not from typeNum.
            daoManager.updateIdphotoOrderInfo(orderUpdateInfoBean.getData().getId(),orderUpdateInfoBean.getData().getInfo().getBuyNum(),orderUpdateInfoBean.getData().getUpdateTime());
            //更新详情订单数量
            listOrderInfos.setNum(orderUpdateInfoBean.getData().getInfo().getBuyNum());
        }catch (Exception e){

        }
        // Posted even when the updates above threw, since exceptions in the block are ignored.
        sendEventMsg(40002);
    }

    /**
     * Shows the text as a toast after the delay through Handler code 1001; empty text is ignored.
     */
    private void sendMsg(String titleStr,long delayMillis){
        if (!StringUtils.isEmpty(titleStr)){
            msg = new Message();
            msg.what = 1001;
            msg.obj = titleStr;
            handler.sendMessageDelayed(msg,delayMillis);
        }
    }

    /*发送更新消息*/
    private void sendEventMsg(int eventWhat){
        IdphotoEvent event = new IdphotoEvent();
        event.setType(eventWhat);
        EventBus.getDefault().post(event);
    }

}
