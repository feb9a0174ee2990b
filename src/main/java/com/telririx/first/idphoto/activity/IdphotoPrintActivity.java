/*
 * Shows a print order screen for one ID photo. It loads the photo record, its print spec and an
 * optional background color from the local DAO, previews the sized photo, and lets the user choose
 * a sheet count and a delivery address. Each count change recomputes a discounted total: 20% off
 * at two sheets and 30% off at three or more. Submitting sends a create-order request; replies
 * come back through onSuccess and are posted to a Handler. A successful reply stores the order
 * locally, copies the photo files into order folders, opens the pay screen and clears the working
 * folders on a background thread. City data is fetched and cached only when none is saved yet.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoPrint;
import com.telririx.first.idphoto.utils.FileIdphotoUtils;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Fields such as intent, params, apiAskService and otherApiService are not declared here, so they
 * come from IdphotoBaseActivity and are shared with its helpers like sendParams and Jump.
 */
public class IdphotoPrintActivity extends IdphotoBaseActivity {

    /**
     * Local record id from the "id" extra. When it is 0, idphoto stays null, so setIdphoto shows
     * nothing and goCreateOrder returns without sending.
     */
    private long id;
    /**
     * When it is 0, idphotoColor stays null. The order then has no exId, and for type 3 the crop
     * files are also backed up.
     */
    private long colorId;
    /**
     * Read from the "type" extra, defaulting to 0. It is passed to createPrintOrder and to the pay
     * screen, and it decides whether backupPhoto copies the crop images.
     */
    private int type;
    private Idphoto idphoto;
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    private DaoManager daoManager;
    private String photoPath;
    /**
     * Base file name without ".png". It is used in every PathConfig file path and in both uploaded
     * image URLs.
     */
    private String idphotoName;
    private IdphotoOrder idphotoOrder;
    private CreateOrderBean createOrderBean;

    private TextView tvIdphotoName;
    private TextView tvIdphotoSpces;
    private TextView tvIdphotoPrice;
    private TextView tvIdphotoType;
    private ImageView ivIdphoto;
    private RelativeLayout rlIdphotoContainer;
    private ImageButton ibtnReduce;
    private ImageButton ibtnPlus;
    private TextView tvTypeNum;
    /**
     * Number of print sheets. It starts at 1, and the reduce button never takes it below 1.
     */
    private int typeNum = 1;
    private RelativeLayout rlAddAddr;
    private RelativeLayout rlAddr;
    private TextView tvNameAndMobile;
    private TextView tvDetailsAddr;
    private TakeAddrBean takeAddrBean;
    private TextView tvTotal;
    private TextView tvPreTotal;
    private TextView tvSubmitPrint;
    private TextView tvEphotoM;

    private CityListsBean cityListsBean;

    private String inchPhotoPath;
    private String origPhotoPath;

    private String imgBaseUrl;
    private int MaxWidth;

    /**
     * Only shown on screen. addIdphotoOrder recomputes the stored order total on its own from
     * pPrice and typeNum.
     */
    private float total = 0f;
    /**
     * Default value until initDatas replaces it with the record's price. It is shown struck
     * through and is the base of the "saved" amount.
     */
    private float photoPrice = 3.88f;

    private Message msg;

    /**
     * Created during construction, so it binds to the creating thread's looper, the main thread
     * for an activity. UI work from network replies therefore runs there.
     */
    private Handler handler=new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            // The what codes are set in onSuccess by reply body type: 1 for the city list, 2 for
            // order creation. Any other value is ignored.
            switch (msg.what) {
                case 1:
                    cityListsBean = (CityListsBean) msg.obj;
                    if (cityListsBean != null) {
                        // Data is cached only when stateCode is 0 and data is present. Otherwise
                        // nothing is saved, and setDatas requests it again next time.
                        if (cityListsBean.getStateCode() == 0 && cityListsBean.getData() != null) {
                            SharedUtils.setCityData(IdphotoPrintActivity.this, new Gson().toJson(cityListsBean.getData()));
                        }
                    }
                    break;

                case 2:
                    createOrderBean = (CreateOrderBean) msg.obj;
                    if (createOrderBean != null) {
                        // The local order must be created first, because updateIdphotoOrderInfo
                        // needs idphotoOrder's id to attach the server data.
                        if (createOrderBean.getStateCode() == 0) {
                            addIdphotoOrder();
                            updateIdphotoOrderInfo();
                        } else if (createOrderBean.getStateCode() != 99999 && !StringUtils.isEmpty(createOrderBean.getMsg())) {
                            if (createOrderBean.getStateCode() == 80003) {
                                ToastUtils.show(IdphotoPrintActivity.this, "创建失败，请重试");
                            } else {
                                ToastUtils.show(IdphotoPrintActivity.this, createOrderBean.getMsg());
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs only when the server returned data and a local order exists. Otherwise the screen stays
     * open and nothing else happens.
     */
    private void updateIdphotoOrderInfo() {
        if (createOrderBean.getData() != null && idphotoOrder != null) {
            daoManager.addIdphotoOrderInfo(createOrderBean.getData(), idphotoOrder.getId(), idphotoName);

            // The backup must finish before goPay, because goPay starts delFile, which clears the
            // matting folders that backupPhoto copies from.
            backupPhoto();

            goPay();
        }
    }

    /**
     * The pay screen gets the local order id, not a server id, along with the same type this
     * screen received.
     */
    private void goPay() {
        if (idphotoOrder != null) {
            intent=new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", idphotoOrder.getId());
            intent.putExtra("type", type);
            Jump(intent);

            // Deletion runs on its own thread, so finish is not delayed by file work.
            delFile();

            finish();
        }
    }

    /**
     * Worked example with pPrice 10: one sheet gives 10, two sheets give 20 × 0.8 = 16, three give
     * 30 × 0.7 = 21. These tiers match the total shown by setTypeNum.
     */
    private void addIdphotoOrder() {
        // If createPrintOrder gives null, no total is stored, and updateIdphotoOrderInfo later
        // skips the backup and the payment.
        idphotoOrder = daoManager.createPrintOrder(createOrderBean.getData(), type);
        if (idphotoOrder != null && idphotoPrint != null) {
            float price = idphotoPrint.getPPrice() * typeNum;

            float o = 1.0f;
            if (typeNum >= 3) {
                o = 0.7f;
            } else if (typeNum >= 2) {
                o = 0.8f;
            }
            price *= o;
            idphotoOrder = daoManager.updateOrderTotal(idphotoOrder, price);
        }
    }

    /**
     * Copies each working image into its matching order folder. Where an order file already exists
     * it is deleted first, so the copy replaces it.
     */
    private void backupPhoto() {
        String path = "";
        // The beauty-processed cutout is preferred. The plain matting cutout is used only when the
        // beauty file is missing.
        if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
            path = PathConfig.mattingBeautyPath + idphotoName + ".png";
        } else {
            path = PathConfig.mattingPath + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(path)) {
            if (FileUtils.isFileExist(PathConfig.orderCutPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderCutPath + idphotoName + ".png");
            }
            FileUtils.copyFile(path, PathConfig.orderCutPath + idphotoName + ".png");
        }

        String watermarkpath = "";
        // Same preference order for the watermarked cutout: beauty version first, then plain
        // matting.
        if (FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png")) {
            watermarkpath = PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png";
        } else {
            watermarkpath = PathConfig.mattingWatermarkPath + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(watermarkpath)) {
            if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderCutWatermarkPath + idphotoName + ".png");
            }
            FileUtils.copyFile(watermarkpath, PathConfig.orderCutWatermarkPath + idphotoName + ".png");
        }

        // The sized (inch) image and its watermarked form are copied only if present. There is no
        // fallback source for them.
        if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderPhotoPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderPhotoPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.orderPhotoPath + idphotoName + ".png");
        }

        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
        }

        // The original comes from the matting original if it exists, else from the photoPath
        // extra. If neither exists, nothing is copied.
        if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderOriginalPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderOriginalPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.mattingOriginalPath + idphotoName + ".png", PathConfig.orderOriginalPath + idphotoName + ".png");
        } else {
            if (FileUtils.isFileExist(photoPath)) {
                if (FileUtils.isFileExist(PathConfig.orderOriginalPath + idphotoName + ".png")) {
                    FileUtils.deleteFile(PathConfig.orderOriginalPath + idphotoName + ".png");
                }
                FileUtils.copyFile(photoPath, PathConfig.orderOriginalPath + idphotoName + ".png");
            }
        }

        // Crop images are kept for type 1, or for type 3 when no background color was chosen.
        if (type == 1 || (type == 3 && idphotoColor == null)) {
            if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCropPath + idphotoName + ".png", PathConfig.orderCCutPath + idphotoName + ".png");
            }
            if (FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png", PathConfig.orderCCutWatermarkPath + idphotoName + ".png");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnReduce:
                // Stops at 1 so the count never reaches zero or below.
                if (typeNum <= 1) {
                    return;
                }
                setTypeNum(-1);
                break;

            case R.id.ibtnPlus:
                setTypeNum(1);
                break;

            case R.id.rlAddAddr:
                Jump(AddAddrActivity.class);
                break;

            case R.id.rlAddr:
                Jump(AddAddrActivity.class);
                break;

            case R.id.tvSubmitPrint:
                // An address is required before any order request. The toast says the delivery
                // address cannot be empty.
                if (takeAddrBean == null) {
                    ToastUtils.show(this, "收货地址不能为空");
                    return;
                }
                setLoginUser();
                // Login is required only when the stored version is below UserContact.verCode and
                // no user is set. Otherwise the order is created even without a user.
                if (SharedUtils.getVersion(this) < UserContact.verCode && UserContact.userBean == null) {
                    ToastUtils.show(this, "请先登录");
                    Jump(QuickLoginActivity.class);
                    return;
                }
                goCreateOrder();
                break;
        }
    }

    /**
     * Builds the request parameters from the current screen state. The anonymous path or the user
     * path is chosen by whether UserContact.userBean is set.
     */
    private void goCreateOrder() {
        if (idphoto == null) {
            return;
        }

        params = new HashMap<>();
        // The order type and source are fixed values sent with every order from this screen.
        params.put("type", "9");
        params.put("keyId", idphoto.getCloudId() + "");
        params.put("source", "证件照VO");
        params.put("buyNum", typeNum + "");
        // Both URLs are imgBaseUrl, then the package name, then the "orig" or "inch" folder, then
        // today's date folder from DateUtils, then idphotoName plus ".png".
        params.put("exImgUrl", imgBaseUrl + getPackageName() + "/orig/" + DateUtils.today() + "/" + idphotoName + ".png");
        params.put("imgUrl", imgBaseUrl + getPackageName() + "/inch/" + DateUtils.today() + "/" + idphotoName + ".png");

        if (idphotoColor != null) {
            params.put("exId", idphotoColor.getCloudId());
        }

        if (takeAddrBean != null) {
            params.put("name", takeAddrBean.getName());
            params.put("mobile", takeAddrBean.getMobile());
            // Area and detail address are sent as one field, joined by a fixed separator string.
            params.put("addr", takeAddrBean.getArea() + "&039" + takeAddrBean.getAddr());
        }

        if (UserContact.userBean == null) {
            // The anonymous request needs a stored photo ID. If that ID is empty, no request is
            // sent and no message is shown.
            String id = SharedUtils.getPhotoID(this);
            if (!StringUtils.isEmpty(id)) {
                // Timestamp in whole seconds. It is passed with the ID to NativeUtils to derive
                // the "state" value sent alongside it.
                String timestamp = (System.currentTimeMillis() / 1000) + "";
                String state = NativeUtils.getProjectState(id, timestamp);
                params.put("sys", "android");
                params.put("timestamp", timestamp);
                params.put("state", state);
                params.put("codeId", id);

                // Both branches send with the loading mode SUBMITLOAD. The reply is told apart by its
                // body type in onSuccess, not by this mode.
                sendParams(apiAskService.createOrder(getPackageName(), params), LoadingConfig.SUBMITLOAD);
            }
        } else {
            sendParams(apiAskService.createUserOrder(params), LoadingConfig.SUBMITLOAD);
        }
    }

    /**
     * Worked example with pPrice 10 and photoPrice 3.88. One sheet: total 10.00, saved 3.88. Two
     * sheets: price 20, total 16.00, saved 3.88 + 4 = 7.88. Three sheets: price 30, total 21.00,
     * saved 3.88 + 9 = 12.88.
     */
    private void setTypeNum(int i) {
        // Without print data the count itself is not changed, so the plus and minus buttons do
        // nothing.
        if (idphotoPrint == null) {
            return;
        }

        typeNum += i;

        tvTypeNum.setText(typeNum + "");

        float price = idphotoPrint.getPPrice() * typeNum;

        float saving = photoPrice;
        total = price;
        if (typeNum <= 1) {
            saving = photoPrice;
        } else if (typeNum <= 2) {
            saving += price * 0.2f;
        } else {
            saving += price * 0.3f;
        }

        if (typeNum > 1) {
            if (typeNum <= 2) {
                total = price * 0.8f;
            } else {
                total = price * 0.7f;
            }
        }

        // The float is converted to BigDecimal and rounded half-up to two places, so 16.0 displays
        // as "16.00".
        BigDecimal b = new BigDecimal(total).setScale(2, RoundingMode.HALF_UP);
        tvTotal.setText("\u00A5" + b.toString());

        b = new BigDecimal(saving).setScale(2, RoundingMode.HALF_UP);
        tvPreTotal.setText("已优惠\u00A5" + b.toString());
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_print);
    }

    @Override
    public void initViews() {
        super.initViews();

        ivIdphoto = (ImageView) findViewById(R.id.ivIdphoto);
        tvIdphotoName = (TextView) findViewById(R.id.tvIdphotoName);
        tvIdphotoPrice = (TextView) findViewById(R.id.tvIdphotoPrice);
        tvIdphotoSpces = (TextView) findViewById(R.id.tvIdphotoSpces);
        tvIdphotoType = (TextView) findViewById(R.id.tvIdphotoType);
        rlIdphotoContainer = (RelativeLayout) findViewById(R.id.rlIdphotoContainer);
        ibtnReduce = (ImageButton) findViewById(R.id.ibtnReduce);
        ibtnPlus = (ImageButton) findViewById(R.id.ibtnPlus);
        tvTypeNum = (TextView) findViewById(R.id.tvTypeNum);
        rlAddAddr = (RelativeLayout) findViewById(R.id.rlAddAddr);
        rlAddr = (RelativeLayout) findViewById(R.id.rlAddr);
        tvNameAndMobile = (TextView) findViewById(R.id.tvNameAndMobile);
        tvDetailsAddr = (TextView) findViewById(R.id.tvDetailsAddr);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvPreTotal = (TextView) findViewById(R.id.tvPreTotal);
        tvSubmitPrint = (TextView) findViewById(R.id.tvSubmitPrint);
        tvEphotoM = (TextView) findViewById(R.id.tvEphotoM);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_submit_print));

        // All inputs come from the launching intent. Missing numbers default to 0, and missing
        // strings are null.
        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        photoPath = getIntent().getStringExtra("photoPath");
        type = getIntent().getIntExtra("type", 0);


        daoManager = DaoManager.getInstance(this);
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                // The print spec is found by the photo's print id. If none matches, idphotoPrint
                // stays null and pricing and the preview layout are skipped.
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
                photoPrice = idphoto.getPrice();
                tvEphotoM.setText("\u00A5" + photoPrice);
            }
        }

        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }

        // The default image base URL is replaced only when the cached token JSON under "img"
        // parses and has a non-empty base URL.
        String d = SharedUtils.getAliOssStsToken(this, "img");
        imgBaseUrl = "http://img.idphoto.example/";
        if (!TextUtils.isEmpty(d)) {
            Gson gson = new Gson();
            AliOssStsTokenBean b = gson.fromJson(d, AliOssStsTokenBean.class);
            if (b != null && !TextUtils.isEmpty(b.getBaseUrl()))
                imgBaseUrl = b.getBaseUrl();
        }

        // Preview width budget: screen width minus 79dp. setImgphoto splits it between the image
        // and the text container.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 79);
        // The watermarked sized image is preferred for preview. The plain sized image is used if
        // the watermarked one is missing.
        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            inchPhotoPath = PathConfig.mattingInchWatermarkPath + idphotoName + ".png";
        } else {
            inchPhotoPath = PathConfig.mattingInchPath + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            origPhotoPath = PathConfig.mattingInchWatermarkPath + idphotoName + ".png";
        } else {
            origPhotoPath = PathConfig.mattingInchPath + idphotoName + ".png";
        }

        tvTypeNum.setText(typeNum + "");

        // The address row stays hidden until ResumeDatas finds a saved address.
        rlAddr.setVisibility(View.GONE);
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvIdphotoName);

        // Draws the single-photo price struck through, next to the print price.
        tvEphotoM.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        setIdphoto();

        // Requests city data only when nothing is cached. The reply is handled as what 1.
        if (SharedUtils.getCityData(this) == null) {
            getCityData();
        }
    }

    private void getCityData() {
        initOtherApi("https://api.citydata.example/");
        // Sent with no loading indicator, so the request does not block the screen.
        sendParams(otherApiService.cityLists(), LoadingConfig.NOLOAD);
    }

    @Override
    public void ResumeDatas() {
        // The view is reset to the "add address" state and the saved address is read again on
        // every resume. An address saved in AddAddrActivity therefore shows up when the user
        // returns here.
        rlAddAddr.setVisibility(View.VISIBLE);
        rlAddr.setVisibility(View.GONE);

        String t = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(t)) {
            takeAddrBean = new Gson().fromJson(t, TakeAddrBean.class);
            if (takeAddrBean != null) {
                rlAddAddr.setVisibility(View.GONE);
                rlAddr.setVisibility(View.VISIBLE);

                if (!StringUtils.isEmpty(takeAddrBean.getName())) {
                    tvNameAndMobile.setText(takeAddrBean.getName());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getMobile())) {
                    // The mobile number is appended after two spaces. The area and detail address
                    // are joined by one space below.
                    tvNameAndMobile.append("  " + takeAddrBean.getMobile());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getArea())) {
                    tvDetailsAddr.setText(takeAddrBean.getArea());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getAddr())) {
                    tvDetailsAddr.append(" " + takeAddrBean.getAddr());
                }
            }
        }
    }

    /**
     * Initial display for one sheet. Exceptions are swallowed, so loadPhoto still runs even if a
     * field fails to render.
     */
    private void setIdphoto() {
        if (idphoto != null) {
            try {
                if (!StringUtils.isEmpty(idphoto.getName())) {
                    tvIdphotoName.setText(idphoto.getName());
                }
                tvIdphotoSpces.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px" + " | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                if (idphotoPrint != null) {
                    // Undiscounted single-sheet price. Unlike setTypeNum, it is shown as the raw
                    // float without rounding.
                    total = idphotoPrint.getPPrice() * typeNum;
                    tvIdphotoPrice.setText("\u00A5" + idphotoPrint.getPPrice());
                    tvIdphotoType.setText("冲印版数（" + idphotoPrint.getPNum() + "张/版）:");
                }
                tvTotal.setText("\u00A5" + total);
                tvPreTotal.setText("已优惠\u00A5" + photoPrice);
            } catch (Exception e) {
            }
            loadPhoto();
        }
    }

    private void loadPhoto() {
        if (FileUtils.isFileExist(inchPhotoPath)) {
            // Skips both Glide caches, so the image is decoded from the file each time rather than
            // from a cached copy under the same path.
            Glide.with(this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(inchPhotoPath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                setImgphoto(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Worked example with MaxWidth 1000 and a 295×413 bitmap: w = 2000 / 5 = 400, h = 400 × 413 /
     * 295 = 560 by integer division. The text container gets width 600, height 560 and a 15dp left
     * margin.
     */
    private void setImgphoto(Bitmap resource) {
        if (resource != null && idphotoPrint != null) {
            int w = 2 * MaxWidth / 5;
            int h = w * resource.getHeight() / resource.getWidth();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(0, (int) DisplayUtils.dp2px(this, 0),
                    0, (int) DisplayUtils.dp2px(this, 0));
            ivIdphoto.setLayoutParams(layoutParams);
            ivIdphoto.setImageBitmap(resource);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MaxWidth - w, (int) (h + 2 * DisplayUtils.dp2px(this, 0)));
            lp.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
            rlIdphotoContainer.setLayoutParams(lp);
        }
    }

    @Override
    public void setListener() {
        // Every clickable view goes to this activity's onClick, which switches on the view id.
        ibtnReduce.setOnClickListener(this);
        ibtnPlus.setOnClickListener(this);
        rlAddAddr.setOnClickListener(this);
        rlAddr.setOnClickListener(this);
        tvSubmitPrint.setOnClickListener(this);
    }

    /**
     * Tags the reply by its body class and hands it to the handler. Other body types leave what at
     * 0 and are ignored there.
     */
    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A new Message is made for each reply, because a Message already sent to a queue must not
        // be reused.
        msg = new Message();
        if (response.body() instanceof CityListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof CreateOrderBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * 清空证件照中间文件
     */
    private void delFile() {
        // Runs off the UI thread after payment starts. Any exception stops the remaining deletions
        // silently, and a folder that is already gone is skipped.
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

                    // This is PathConfig's photo folder, not the photoPath field from the intent.
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
                    }

                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    }

                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    }

                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropPath), true);
                    }

                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);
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
    }
}
