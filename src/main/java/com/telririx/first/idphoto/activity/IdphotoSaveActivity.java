/*
 * Shows the save-and-pay screen for one ID photo and turns the user's choice into a paid order.
 * Intent extras and local database lookups in initDatas pick the photo spec, background colour and
 * image paths; setPhoto and setIdphoto then fill in prices and a watermarked preview. Tapping the
 * multi-background toggle switches comType and the shown totals. Save builds a create-order
 * request; its reply travels from onSuccess through the handler, which stores the order locally,
 * copies the working images into order folders, opens payment and then deletes the temporary
 * matting folders in the background.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoPrint;
import com.telririx.first.idphoto.utils.FileIdphotoUtils;
import com.telririx.first.idphoto.view.MultiIdphotoView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 证件照、多规格照、原图保存
 */

public class IdphotoSaveActivity extends IdphotoBaseActivity {
    private TextView tvIdphotoName, tvSpecs, tvPrice, tvEphotoM, tvSubtotal, tvPerceSelect, tvTotal, tvSave, tvPreTotal;
    private RelativeLayout rlIdPhoto, rlEphotoType;
    private ImageView ivIdPhoto, ivSelectMultiBg;
    /**
     * comType is 1 while the multi-background option is selected and 0 otherwise; it feeds the
     * order request, the stored order total and the order info row.
     */
    private int MaxWidth, type, comType = 0, isMatting;
    private String photoPath, wphotoPath, cropPath, tphotoPath, idphotoName;
    private long id, colorId;
    private DaoManager daoManager;
    private Idphoto idphoto, idphotoOne;
    private List<IdphotoColor> listIdphotoColors;
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    /**
     * Amount shown after "已优惠¥". setPhoto sets it to 1, or to 2 when the typesetting row stays
     * visible; setSelectMulti adds the multi-background saving on top.
     */
    private float preTotal = 0;
    private LinearLayout llMultiBg;

    /**
     * Reused for each network reply; a new Message is created per reply because a sent Message
     * belongs to the queue.
     */
    private Message msg;
    /**
     * Bound to the looper of the thread that builds the activity, so replies posted from onSuccess
     * are handled on that thread, where views may be touched.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A create-order reply from onSuccess. State code 0 means the order exists on the
                // server, so it is saved locally before goPay, which needs idphotoOrder.
                case 1:
                    createOrderBean = (CreateOrderBean) msg.obj;
                    if (createOrderBean != null) {
                        if (createOrderBean.getStateCode() == 0) {
                            createOrderBean.getData().setIsMatting(isMatting);
                            addIdphotoOrder();
                            goPay();
                        } else {
                            if (!StringUtils.isEmpty(createOrderBean.getMsg())) {
                                // Code 80003 gets a generic retry toast. Any other code shows the
                                // server message, and only when that message is non-empty.
                                if (createOrderBean.getStateCode() == 80003) {
                                    ToastUtils.show(IdphotoSaveActivity.this, "创建失败，请重试");
                                } else {
                                    ToastUtils.show(IdphotoSaveActivity.this, createOrderBean.getMsg());
                                }
                            }
                        }
                    }
                    break;
                // Posted by goCreateOrder six seconds after a request, whether or not a reply
                // came, to dismiss the title loading state.
                case 1002:
                    titleDisMiss();
                    break;
            }
        }
    };
    private IdphotoOrder idphotoOrder;
    private CreateOrderBean createOrderBean;
    private TextView tvMultiBgTitle, tvEphotoType, tvMultiTitle, tvMultiSee, tvMultiPrice, tvMultiSubtotal;
    private MultiIdphotoView multiIdphotoView;

    /**
     * Does nothing when the local order could not be stored. Otherwise it opens payment with the
     * local order id and the photo type. The temporary folders are deleted only after backupPhoto
     * has already copied the needed files on this thread.
     */
    private void goPay() {
        if (idphotoOrder != null) {
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", idphotoOrder.getId());
            intent.putExtra("type", type);
            Jump(intent);
            delFile();
            finish();
        }
    }

    /**
     * Stores the server order, fixes its total and records one order info row. Price comes from
     * the chosen spec, then the default spec, then 2.88. With price 2.88, the option selected and
     * a base multi price of 5, the total is 7.88.
     */
    private void addIdphotoOrder() {
        idphotoOrder = daoManager.createOrder(createOrderBean.getData(), type);
        if (idphotoOrder != null) {
            float total = idphoto == null ? (idphotoOne == null ? 2.88f : idphotoOne.getPrice()) : idphoto.getPrice();
            total += comType == 1 ? SharedUtils.getBaseMultiPrice(this) : 0;
            idphotoOrder = daoManager.updateOrderTotal(idphotoOrder, total);
            if (idphotoOrder != null) {
                backupPhoto();
                // Colour id 0 stands for no chosen background colour, matching the "exId" left out
                // of the request.
                daoManager.addIdphotoOrderInfo(idphotoOrder.getId(), comType, 1, idphotoName, idphotoOrder.getType(), idphotoOrder.getKeyId(), idphotoColor != null ? idphotoColor.getCloudId() : 0, null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMultiSee:
                goMultiSee();
                break;
            case R.id.ivSelectMultiBg:
                setSelectMulti();
                break;
            case R.id.tvSave:
                setLoginUser();
                // Login is enforced only when the stored version is below UserContact.verCode.
                // Otherwise an anonymous user goes on to the signed request in goCreateOrder.
                if (SharedUtils.getVersion(this) < UserContact.verCode) {
                    if (UserContact.userBean == null) {
                        ToastUtils.show(this, "请先登录");
                        Jump(QuickLoginActivity.class);
                        return;
                    }
                }
                goCreateOrder();
                break;
        }
    }

    /**
     * Builds the create-order parameters. "exType" is sent only for the multi option, and "exId"
     * only when a colour was chosen. keyId is "0" when there is no spec, as with the
     * original-image case.
     */
    private void goCreateOrder() {
        params = new HashMap<>();
        params.put("type", "8");
        params.put("keyId", idphoto != null ? "" + idphoto.getCloudId() : "0");
        if (comType == 1) {
            params.put("exType", "" + comType);
        }
        params.put("source", "证件照VO");
        if (idphotoColor != null) {
            params.put("exId", "" + idphotoColor.getCloudId());
        }
        // An anonymous request needs a stored photo ID. It is signed with a timestamp in whole
        // seconds, and if the ID is empty no request is sent. The 1002 timeout below is still
        // posted in that case.
        if (UserContact.userBean == null) {
            String photoID = SharedUtils.getPhotoID(this);
            if (!StringUtils.isEmpty(photoID)) {
                String timeStamp = System.currentTimeMillis() / 1000 + "";
                String sigh = NativeUtils.getProjectState(photoID, timeStamp);
                params.put("sys", "android");
                params.put("timestamp", timeStamp);
                params.put("state", sigh);
                params.put("codeId", photoID);
                sendParams(apiAskService.createOrder(getPackageName(), params), LoadingConfig.SUBMITLOAD);
            }
        } else {
            sendParams(apiAskService.createUserOrder(params), LoadingConfig.SUBMITLOAD);
        }
        // Six seconds later the handler dismisses the loading state, even if the reply never
        // comes.
        handler.sendEmptyMessageDelayed(1002, 1000 * 6);
    }

    /**
     * Copies each existing working image into its order folder under the same idphotoName. The
     * beautified cut-out is preferred over the plain matting result. Missing sources are skipped,
     * so the order folders hold only the variants that were produced.
     */
    private void backupPhoto() {
        String photoPath;
        if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
            photoPath = PathConfig.mattingBeautyPath + idphotoName + ".png";
        } else {
            photoPath = PathConfig.mattingPath + idphotoName + ".png";
        }
        if (FileUtils.isFileExist(photoPath)) {
            FileUtils.copyFile(photoPath, PathConfig.orderCutPath + idphotoName + ".png");
        }
        if (FileUtils.isFileExist(wphotoPath)) {
            FileUtils.copyFile(wphotoPath, PathConfig.orderCutWatermarkPath + idphotoName + ".png");
        }
        if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            FileUtils.copyFile(PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.orderPhotoPath + idphotoName + ".png");
        }
        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            FileUtils.copyFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
        }
        if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
            FileUtils.copyFile(PathConfig.mattingCropPath + idphotoName + ".png", PathConfig.orderCCutPath + idphotoName + ".png");
        }
        if (FileUtils.isFileExist(cropPath)) {
            FileUtils.copyFile(cropPath, PathConfig.orderCCutWatermarkPath + idphotoName + ".png");
        }
    }

    /**
     * Previews every background colour in a popup that only closes from inside itself. Type 0, 2,
     * or 3 with a colour uses the watermarked matting image. Type 1, or type 3 without a colour,
     * uses cropPath.
     */
    private void goMultiSee() {
        if (listIdphotoColors != null) {
            String path = cropPath;
            if (type == 0 || type == 2 || (type == 3 && idphotoColor != null)) {
                path = wphotoPath;
            }
            multiIdphotoView.setIdphotoData(path, listIdphotoColors, idphoto);
            new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asCustom(multiIdphotoView).show();
        }
    }

    /**
     * The view tag holds the toggle state: 0 means off, 1 means on. setDatas sets it to 0 first. A
     * missing or non-numeric tag throws, and the catch leaves the screen unchanged.
     */
    private void setSelectMulti() {
        try {
            if (listIdphotoColors != null) {
                int type = Integer.valueOf(ivSelectMultiBg.getTag().toString());
                float price = idphoto == null ? (idphotoOne == null ? 2.88f : idphotoOne.getPrice()) : idphoto.getPrice();
                // Saving against buying each colour separately. With price 2.88, four colours and
                // a base multi price of 5, this is 11.52 minus 5, which is 6.52.
                float total = price * listIdphotoColors.size() - SharedUtils.getBaseMultiPrice(this);
                if (type == 0) {
                    comType = 1;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                    ivSelectMultiBg.setTag(1);
                    // The saving line adds preTotal. With 6.52 and preTotal 2, it shows 8.52,
                    // rounded half-up to two places.
                    BigDecimal bgPrice = new BigDecimal(total + preTotal).setScale(2, RoundingMode.HALF_UP);
                    tvPreTotal.setText("已优惠¥" + bgPrice.toString());
                    BigDecimal bgp = new BigDecimal(price + SharedUtils.getBaseMultiPrice(this)).setScale(2, RoundingMode.HALF_UP);
                    tvTotal.setText("¥" + bgp.toString());
                } else {
                    comType = 0;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectMultiBg.setTag(0);
                    // Switching off restores the single-photo values that setPhoto showed.
                    tvPreTotal.setText("已优惠¥" + preTotal);
                    tvTotal.setText("¥" + price);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_save);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvIdphotoName = (TextView) findViewById(R.id.tvIdphotoName);
        rlIdPhoto = (RelativeLayout) findViewById(R.id.rlIdPhoto);
        ivIdPhoto = (ImageView) findViewById(R.id.ivIdPhoto);
        tvSpecs = (TextView) findViewById(R.id.tvSpecs);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvEphotoType = (TextView) findViewById(R.id.tvEphotoType);
        tvEphotoM = (TextView) findViewById(R.id.tvEphotoM);
        tvSubtotal = (TextView) findViewById(R.id.tvSubtotal);
        tvMultiTitle = (TextView) findViewById(R.id.tvMultiTitle);
        tvMultiBgTitle = (TextView) findViewById(R.id.tvMultiBgTitle);
        tvMultiSee = findViewById(R.id.tvMultiSee);
        tvMultiPrice = findViewById(R.id.tvMultiPrice);
        ivSelectMultiBg = findViewById(R.id.ivSelectMultiBg);
        tvMultiSubtotal = findViewById(R.id.tvMultiSubtotal);
        tvPerceSelect = findViewById(R.id.tvPerceSelect);
        llMultiBg = findViewById(R.id.llMultiBg);
        rlEphotoType = findViewById(R.id.rlEphotoType);
        tvTotal = findViewById(R.id.tvTotal);
        tvPreTotal = findViewById(R.id.tvPreTotal);
        tvSave = findViewById(R.id.tvSave);

        // One popup view is created here and reused, with new data on each goMultiSee call.
        multiIdphotoView = new MultiIdphotoView(this);
    }

    @Override
    public void initDatas() {
        // Defaults are 0 for missing extras, so id 0 means no spec and colorId 0 means no colour.
        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        type = getIntent().getIntExtra("type", 0);
        isMatting = getIntent().getIntExtra("isMatting", 0);
        photoPath = getIntent().getStringExtra("photoPath");

        setTitle(getString(R.string.idphoto_save_ephoto));
        daoManager = DaoManager.getInstance(this);
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
                // bgColor is a comma-separated list of colour cloud IDs. "3,5,7" becomes the
                // colour rows with those three IDs.
                String[] cloudIDs = idphoto.getBgColor().split(",");
                if (cloudIDs != null && cloudIDs.length > 0) {
                    List<String> cloudIDList = Arrays.asList(cloudIDs);
                    listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(cloudIDList);
                }
            }
        }
        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }

        // Preview area width is the screen width minus 72dp; setIdphoto takes 63/140 of it.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 72);
        // The beautified watermarked image is preferred, falling back to the plain watermarked
        // matting result.
        wphotoPath = FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png") ? PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png" : PathConfig.mattingWatermarkPath + idphotoName + ".png";
        // cropPath is set only for type 1, or type 3 without a colour. For other types it stays
        // null, and goMultiSee does not use it for them.
        if (type == 1 || (type == 3 && idphotoColor == null)) {
            cropPath = FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png") ? PathConfig.mattingCropWatermarkPath + idphotoName + ".png" : PathConfig.mattingCropPath + idphotoName + ".png";
        }
    }

    /**
     * With no spec, only types 2 and 3 show anything here: an "原图" entry priced by the default
     * spec with cloud id 1 and all stored colours. Types 0 and 1 without a spec leave the labels
     * unset.
     */
    private void setPhoto() {
        if (idphoto != null) {
            if (!StringUtils.isEmpty(idphoto.getName())) {
                tvIdphotoName.setText(idphoto.getName());
            }
            try {
                tvSpecs.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                tvPrice.setText("¥" + idphoto.getPrice());
                tvSubtotal.setText("¥" + idphoto.getPrice());
                tvTotal.setText("¥" + idphoto.getPrice());
                preTotal = 1;
                // The multi-background row is hidden when there are no colours, or when the photo
                // is not matted and has at most one colour.
                if (listIdphotoColors == null || (isMatting != 1 && listIdphotoColors.size() <= 1)) {
                    llMultiBg.setVisibility(View.GONE);
                }
                if (isMatting != 1 && type == 1) {
                    llMultiBg.setVisibility(View.GONE);
                }
                // Crop-based types can offer multiple backgrounds only when the crop image exists
                // on disk.
                if (type == 1 || (type == 3 && idphotoColor == null)) {
                    if (!FileUtils.isFileExist(cropPath)) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                }
                if (idphoto.getTypesetting() == 0 || (type == 2 && idphotoColor == null)) {
                    rlEphotoType.setVisibility(View.GONE);
                } else {
                    preTotal++;
                }
                tvPreTotal.setText("已优惠¥" + preTotal);
                if (listIdphotoColors != null) {
                    tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                    // Original price for all colours bought separately, shown struck through. For
                    // example, 2.88 times 3 colours is 8.64 after half-up rounding to two places.
                    float tt = idphoto.getPrice() * listIdphotoColors.size();
                    BigDecimal me = new BigDecimal(tt).setScale(2, RoundingMode.HALF_UP);
                    tvMultiSubtotal.setText("¥" + me.toString());
                }
                tvMultiPrice.setText("¥" + SharedUtils.getBaseMultiPrice(this));
                // rand starts in [0,10). Values above 5 are lowered by 3, so the result lies in
                // [0,7). With "9" prepended, 6.5 becomes 3.5 and the label shows "93.50%".
                double rand = Math.random() * 10;
                if (rand > 5) rand = rand - 3;
                String per = "9" + new BigDecimal(rand).setScale(2, RoundingMode.HALF_UP).toString();
                tvPerceSelect.setText(per + "%的人选择");
            } catch (Exception e) {
            }
            // Any exception above skips the remaining labels, but the preview is still loaded.
            loadPhoto();
        } else {
            if (type == 2 || type == 3) {
                tvIdphotoName.setText("原图");
                try {
                    idphotoOne = daoManager.getIdphotoByCloudID(1);
                    rlEphotoType.setVisibility(View.GONE);
                    listIdphotoColors = daoManager.getIdphotoColorLists(null);
                    if (idphotoOne != null) {
                        tvPrice.setText("¥" + idphotoOne.getPrice());
                        tvSubtotal.setText("¥" + idphotoOne.getPrice());
                        tvTotal.setText("¥" + idphotoOne.getPrice());
                        preTotal = 1;
                        tvPreTotal.setText("已优惠¥" + preTotal);
                        if (listIdphotoColors == null || (isMatting != 1 && listIdphotoColors.size() <= 1)) {
                            llMultiBg.setVisibility(View.GONE);
                        }
                        if (listIdphotoColors != null) {
                            tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                            float tt = idphotoOne.getPrice() * listIdphotoColors.size();
                            BigDecimal me = new BigDecimal(tt).setScale(2, RoundingMode.HALF_UP);
                            tvMultiSubtotal.setText("¥" + me.toString());
                        }
                        tvMultiPrice.setText("¥" + SharedUtils.getBaseMultiPrice(this));
                        double rand = Math.random() * 10;
                        if (rand > 5) rand = rand - 3;
                        String per = "9" + new BigDecimal(rand).setScale(2, RoundingMode.HALF_UP).toString();
                        tvPerceSelect.setText(per + "%的人选择");
                    }
                } catch (Exception e) {

                }
                loadPhoto();
            }
        }
    }

    /**
     * Every branch ends in setIdphoto, so the preview drawn does not depend on typesetting or PId.
     */
    private void loadPhoto() {
        if (idphoto == null) {
            setIdphoto();
        } else {
            if (idphoto.getTypesetting() == 1) {
                if (idphoto.getPId() > 0) {
                    setIdphoto();
                } else {
                    setIdphoto();
                }
            } else {
                setIdphoto();
            }
        }

    }

    private void setIdphoto() {
        // Preview width is 63/140 of MaxWidth in integer arithmetic. For example, 1000 gives 450.
        int lw = MaxWidth * 63 / 140;
        Bitmap bitmap = null;
        if (FileUtils.isFileExist(wphotoPath)) {
            bitmap = BitmapFactory.decodeFile(wphotoPath);
        }
        // Container height keeps the spec's pixel ratio, or else the bitmap's ratio, or else it is
        // 0. A 295×413 spec at width 450 gives 450*413/295, which is 630.
        int height = idphoto != null ? lw * idphoto.getPHeight() / idphoto.getPWidth() : bitmap != null ? lw * bitmap.getHeight() / bitmap.getWidth() : 0;
        if (idphoto == null && bitmap != null) {
            tvSpecs.setText(bitmap.getWidth() + "×" + bitmap.getHeight() + "px");
        }
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(lw, height);
        rlParams.setMargins(0, 0, 0, 0);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(rlParams);
        if (idphotoColor != null) {
            // Color.parseColor throws IllegalArgumentException for a value it cannot parse, and
            // nothing here catches it.
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        } else {
            rlIdPhoto.setBackgroundColor(ContextCompat.getColor(this, R.color.app_black_item_grey));
        }
        if (bitmap != null) {
            // The image keeps its own aspect ratio and sits at the bottom centre, so any
            // difference in height shows the background colour above it.
            int iheight = lw * bitmap.getHeight() / bitmap.getWidth();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lw, iheight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Bitmap watermark = ImageUtils.addWatermark(bitmap, getString(R.string.watermark));
            ivIdPhoto.setLayoutParams(lp);
            ivIdPhoto.setImageBitmap(watermark);
        }
    }

    @Override
    public void setDatas() {
        // setPhoto runs before the tag is set to 0 below. The tag is read only on click, so the
        // order does not matter for it.
        setPhoto();
        // Paint.setFlags replaces all paint flags with strike-through alone; these three views
        // show original prices.
        tvEphotoType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvEphotoM.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvMultiSubtotal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        setFakeBoldText(tvMultiTitle);
        setFakeBoldText(tvSave);
        // Starts the multi-background toggle in the off state that setSelectMulti reads.
        ivSelectMultiBg.setTag(0);
    }

    @Override
    public void setListener() {
        tvMultiSee.setOnClickListener(this);
        ivSelectMultiBg.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof CreateOrderBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Runs on a new thread and recursively removes the temporary photo, face and matting folders.
     * Any failure is swallowed, so a partly deleted set of folders is possible. The order copies
     * made by backupPhoto are left in place.
     */
    private void delFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                        File file = new File(PathConfig.mattingBeautyPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                        File file = new File(PathConfig.mattingBeautyWatermarkPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                        File file = new File(PathConfig.mattingInchPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    // This one path is checked with isFileExist, while the others use
                    // isFolderExist.
                    if (FileUtils.isFileExist(PathConfig.mattingInchOnePath)) {
                        File file = new File(PathConfig.mattingInchOnePath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                        File file = new File(PathConfig.mattingInchWatermarkPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        File file = new File(PathConfig.photoPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        File file = new File(PathConfig.mattingPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        File file = new File(PathConfig.mattingWatermarkPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                        File file = new File(PathConfig.mattingCropPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                        File file = new File(PathConfig.mattingCropWatermarkPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {
                        File file = new File(PathConfig.facePath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                        File file = new File(PathConfig.mattingOriginalPath);
                        FileIdphotoUtils.deleteFile(file, true);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
