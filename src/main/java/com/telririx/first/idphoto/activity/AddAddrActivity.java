/*
 * Edits a delivery recipient (name, mobile, city area, street details), either for the saved
 * default address or, when the intent carries an order id found locally, for that order. initDatas
 * picks the mode and fills the form from shared preferences or from the order's first info row. It
 * also makes sure the city lists used by the CitySelecterView popup are loaded, fetching them if
 * neither memory nor cache has them. goSave validates the form, closes when nothing changed and
 * otherwise submits to one of four endpoints. onSuccess tags each response by body type and passes
 * it to the handler, which caches or writes back the result and closes the screen on a zero state
 * code.
 */
package com.telririx.first.idphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.first.idphoto.view.CitySelecterView;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.IdphotoUpdateAddrBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.lib.view.ClearEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * The activity listens to its own popup: onSelectArea receives the area text the user picked.
 */
public class AddAddrActivity extends IdphotoBaseActivity implements CitySelecterView.OnCitySelectListener {

    private TextView tvAddPreviewName;
    private TextView btnSave;
    private ClearEditText etName;
    private ClearEditText etMobile;
    private RelativeLayout rlSelectCity;
    private TextView tvCity;
    private ClearEditText etAddrDetails;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvAddrDetails;
    private DaoManager daoManager;
    /**
     * Cloud id of the order from the intent; 0, the default, means default-address mode.
     */
    private long orderId;
    /**
     * Null in default-address mode; goSave and the unchanged check branch on this field.
     */
    private IdphotoOrder idphotoOrder;
    /**
     * Last saved default address, kept so goSave can tell whether the form changed.
     */
    private TakeAddrBean takeAddrBean;
    /**
     * First info row of the order, used to prefill the form and to detect an unchanged form.
     */
    private IdphotoOrderInfo idphotoOrderInfo;
    /**
     * Selected region text, shared by the popup, the preview, validation and the joined "addr"
     * value sent to the server.
     */
    private String area;
    private CitySelecterView citySelecterView;
    private Message msg;
    private IdphotoUpdateAddrBean idphotoUpdateAddrBean;
    private OrderPrintInfoBean updateOrderAddrBean;
    private CityListsBean cityListsBean;
    /**
     * Message codes 1, 2 and 3 carry a city list, an address update and an order update; any other
     * code is ignored. Handling runs on the looper of the thread that built the activity.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cityListsBean = (CityListsBean) msg.obj;
                    if (cityListsBean != null) {
                        // On success the lists are cached as JSON and setArea runs again, which
                        // now reads them back from the cache into UserContact and fills the popup.
                        // A non-zero state code or null data leaves the lists unloaded.
                        if (cityListsBean.getStateCode() == 0) {
                            if (cityListsBean.getData() != null) {
                                SharedUtils.setCityData(AddAddrActivity.this, new Gson().toJson(cityListsBean.getData()));
                                setArea();
                            }
                        }
                    }
                    break;
                case 2:
                    idphotoUpdateAddrBean = (IdphotoUpdateAddrBean) msg.obj;
                    if (idphotoUpdateAddrBean != null) {
                        // The server message is shown whatever the state code, but the screen
                        // closes only on 0.
                        ToastUtils.show(AddAddrActivity.this, idphotoUpdateAddrBean.getMsg());
                        if (idphotoUpdateAddrBean.getStateCode() == 0) {
                            finish();
                        }
                    }
                    break;
                case 3:
                    updateOrderAddrBean = (OrderPrintInfoBean) msg.obj;
                    if (updateOrderAddrBean != null) {
                        ToastUtils.show(AddAddrActivity.this, updateOrderAddrBean.getMsg());
                        if (updateOrderAddrBean.getStateCode() == 0) {
                            // The local order row is updated with the name, mobile and address the
                            // server returned, so the stored order matches the server before the
                            // screen closes.
                            if (idphotoOrder != null && updateOrderAddrBean.getData() != null) {
                                daoManager.updateIdphotoOrderInfo(idphotoOrder.getId(), updateOrderAddrBean.getData().getExpress().getName(), updateOrderAddrBean.getData().getExpress().getMobile(),
                                        updateOrderAddrBean.getData().getExpress().getAddr());
                            }
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                goSave();
                break;
            case R.id.rlSelectCity:
                hideInput();
                // The popup opens 150 ms after the input is hidden, on the same handler, rather
                // than in the same step.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goSelectCity();
                    }
                }, 150);
                break;
        }
    }

    /**
     * Checks run in a fixed order: empty name, mobile, area and details, then mobile format, then
     * total length. The first failure shows a toast and stops.
     */
    private void goSave() {
        String name = etName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(this, "请输入收件人姓名");
            return;
        }
        String mobile = etMobile.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.show(this, "请输入收件人手机");
            return;
        }
        if (StringUtils.isEmpty(area)) {
            ToastUtils.show(this, "请选择城市地址");
            return;
        }
        String addrDetails = etAddrDetails.getText().toString();
        if (StringUtils.isEmpty(addrDetails)) {
            ToastUtils.show(this, "请输入详细地址");
            return;
        }
        if (!ValidateUtils.isMobile(mobile)) {
            ToastUtils.show(this, "手机号格式错误");
            return;
        }
        // The 4 is the length of the "&039" joiner. For example, an area of 10 characters with
        // details of 137 gives 151 > 150, and the toast reports a limit of 150 - 10 - 4 = 136.
        if (area.length() + addrDetails.length() + 4 > 150) {
            ToastUtils.show(this, "详细地址限制" + (150 - area.length() - 4) + "字以内");
            return;
        }
        // Nothing changed: leave without saving
        if(idphotoOrder==null){
            if (takeAddrBean != null) {
                if (name.equals(takeAddrBean.getName())
                        && mobile.equals(takeAddrBean.getMobile())
                        && area.equals(takeAddrBean.getArea())
                        && addrDetails.equals(takeAddrBean.getAddr())) {
                    finish();
                    return;
                }
            }
        }else {
            if (idphotoOrderInfo != null) {
                if (name.equals(idphotoOrderInfo.getName())
                        && mobile.equals(idphotoOrderInfo.getMobile())
                        && idphotoOrderInfo.getAddr() != null
                        && idphotoOrderInfo.getAddr().startsWith(area + "&039")
                        && idphotoOrderInfo.getAddr().endsWith("&039" + addrDetails)) {
                    finish();
                    return;
                }
            }
        }
        // Default-address mode saves the new address to shared preferences before any request is
        // sent, so the next visit prefills it whatever the server answers.
        if(idphotoOrder==null){
            takeAddrBean = new TakeAddrBean();
            takeAddrBean.setAddr(addrDetails);
            takeAddrBean.setArea(area);
            takeAddrBean.setMobile(mobile);
            takeAddrBean.setName(name);
            SharedUtils.setTakeAddr(this, new Gson().toJson(takeAddrBean));
            params = new HashMap<>();
            params.put("name", name);
            params.put("mobile", mobile);
            // Area and details are joined with "&039", the same form setOrderAddr splits and the
            // unchanged check matches with startsWith and endsWith.
            params.put("addr", area + "&039" + addrDetails);
            // Without a signed-in user the request is signed with a timestamp and state derived
            // from the photo id; with one, only the user's token goes in a header.
            if(UserContact.userBean==null){
                // Seconds, not milliseconds: a clock of 5250 ms gives "5". The same string feeds
                // getProjectState and the timestamp parameter.
                String timeStamp = System.currentTimeMillis()/1000+"";
                String state = NativeUtils.getProjectState(SharedUtils.getPhotoID(this),timeStamp);
                params.put("sys","android");
                params.put("timestamp",timeStamp);
                params.put("state",state);
                params.put("codeId",SharedUtils.getPhotoID(this));
                sendParams(apiAskService.idphotoUpdateAddr(getPackageName(),params), LoadingConfig.SUBMITLOAD);
            }else{
                Map<String,String> header = new HashMap<>();
                header.put("token",UserContact.userBean.getToken());
                sendParams(apiAskService.updateUserAddr(params,header), LoadingConfig.SUBMITLOAD);
            }
        }else {
            // The first letter of the order number picks the endpoint. "T" orders get the signed
            // guest-style parameters, "U" orders get the plain ones, and any other prefix sends
            // nothing.
            String no = idphotoOrder.getNo();
            params = new HashMap<>();
            params.put("id", idphotoOrder.getCloudId() + "");
            params.put("name", name);
            params.put("mobile", mobile);
            params.put("addr", area + "&039" + addrDetails);
            if (no.startsWith("T")) {
                String timeStamp = System.currentTimeMillis()/1000+"";
                String state = NativeUtils.getProjectState(SharedUtils.getPhotoID(this),timeStamp);
                params.put("sys","android");
                params.put("timestamp",timeStamp);
                params.put("state",state);
                params.put("codeId",SharedUtils.getPhotoID(this));
                sendParams(apiAskService.updateOrderInfo(getPackageName(),params), LoadingConfig.SUBMITLOAD);
            } else if (no.startsWith("U")) {
                sendParams(apiAskService.updateUserOrderInfo(params), LoadingConfig.SUBMITLOAD);
            }
        }
    }

    private void goSelectCity() {
        // The popup is told the current area first so it can open on the present selection.
        citySelecterView.setAreaDetails(area);
        new XPopup.Builder(this)
                .asCustom(citySelecterView)
                .show();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_addr);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvAddPreviewName = (TextView) findViewById(R.id.tvAddPreviewName);
        btnSave = (TextView) findViewById(R.id.btnSave);
        etName = (ClearEditText) findViewById(R.id.etName);
        etMobile = (ClearEditText) findViewById(R.id.etMobile);
        rlSelectCity = (RelativeLayout) findViewById(R.id.rlSelectCity);
        tvCity = (TextView) findViewById(R.id.tvCity);
        etAddrDetails = (ClearEditText) findViewById(R.id.etAddrDetails);
        tvName = (TextView) findViewById(R.id.tvName);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvAddrDetails = (TextView) findViewById(R.id.tvAddrDetails);
        citySelecterView = new CitySelecterView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_addr));
        // Any id of 0 or less keeps default-address mode. An id with no matching local order also
        // falls back to it.
        orderId = getIntent().getLongExtra("orderId", 0);
        daoManager = DaoManager.getInstance(this);
        if (orderId > 0) {
            idphotoOrder = daoManager.getIdphotoOrderByCloudID(orderId);
        }
        // initViews must already have run, since setArea uses citySelecterView and both fill
        // methods write into the views.
        setArea();
        if (idphotoOrder == null) {
            setAddr();
        } else {
            setOrderAddr();
        }
    }

    private void setOrderAddr() {
        // Only the first info row is read; an empty or null list leaves the form blank.
        List<IdphotoOrderInfo> idphotoOrderInfos = idphotoOrder.getOrderInfos();
        if (idphotoOrderInfos != null&&idphotoOrderInfos.size()>0) {
            idphotoOrderInfo = idphotoOrderInfos.get(0);
            if(idphotoOrderInfo!=null){
                if (!StringUtils.isEmpty(idphotoOrderInfo.getName())) {
                    etName.setText(idphotoOrderInfo.getName());
                    tvName.setText(idphotoOrderInfo.getName());
                }
                if (!StringUtils.isEmpty(idphotoOrderInfo.getMobile())) {
                    etMobile.setText(idphotoOrderInfo.getMobile());
                    tvMobile.setText(idphotoOrderInfo.getMobile());
                }
                if (!StringUtils.isEmpty(idphotoOrderInfo.getAddr())) {
                    // Stored address is "area&039details"
                    String[] addrs = idphotoOrderInfo.getAddr().split("&039");
                    // For example "Area&039Street 1" splits into "Area" and "Street 1". Details
                    // that themselves contain "&039" give three parts, and then no address field
                    // is filled.
                    if (addrs != null && addrs.length == 2) {
                        if (!StringUtils.isEmpty(addrs[0])) {
                            area = addrs[0];
                            tvCity.setText(area);
                            tvAddrDetails.setText(area);
                        }
                        if (!StringUtils.isEmpty(addrs[1])) {
                            etAddrDetails.setText(addrs[1]);
                            tvAddrDetails.append(addrs[1]);
                        }
                    }
                }
            }
        }
    }

    private void setAddr() {
        // Reads the JSON that goSave stored, so the form reopens with the last saved default
        // address.
        String takeAddr = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(takeAddr)) {
            takeAddrBean = new Gson().fromJson(takeAddr, TakeAddrBean.class);
            if (takeAddrBean != null) {
                if (!StringUtils.isEmpty(takeAddrBean.getName())) {
                    etName.setText(takeAddrBean.getName());
                    tvName.setText(takeAddrBean.getName());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getMobile())) {
                    etMobile.setText(takeAddrBean.getMobile());
                    tvMobile.setText(takeAddrBean.getMobile());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getArea())) {
                    area = takeAddrBean.getArea();
                    tvCity.setText(area);
                    tvAddrDetails.setText(area);
                }
                if (!StringUtils.isEmpty(takeAddrBean.getAddr())) {
                    etAddrDetails.setText(takeAddrBean.getAddr());
                    tvAddrDetails.append(takeAddrBean.getAddr());
                }
            }
        }
    }

    private void setArea() {
        // Lists are taken from memory first, then from the cache, and fetched over the network
        // only when both are empty.
        if (UserContact.listProvinces == null || UserContact.listProvinces.size() == 0 ||
                UserContact.listCitys == null || UserContact.listCitys.size() == 0 ||
                UserContact.listAreas == null || UserContact.listAreas.size() == 0) {
            // Index 0 holds provinces, 1 cities and 2 areas. A shorter cached list leaves the
            // missing levels at their previous values.
            List<List<AreaBean>> list = SharedUtils.getCityData(this);
            if (list == null || list.size() == 0) {
                getCityData();
                // The popup is not filled yet; handler case 1 calls setArea again once the fetched
                // lists are cached.
                return;
            } else {
                if (list.size() > 0) {
                    UserContact.listProvinces = list.get(0);
                    if (list.size() > 1) {
                        UserContact.listCitys = list.get(1);
                    }
                    if (list.size() > 2) {
                        UserContact.listAreas = list.get(2);
                    }
                }
            }
        }
        citySelecterView.setCityData();
    }

    private void getCityData() {
        initOtherApi("https://api.service.example/");
        // The city list is fetched from a separate API base with no loading indicator.
        sendParams(otherApiService.cityLists(), LoadingConfig.NOLOAD);
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvAddPreviewName);
    }

    @Override
    public void setListener() {
        btnSave.setOnClickListener(this);
        citySelecterView.setOnCitySelectListener(this);
        rlSelectCity.setOnClickListener(this);
        // Each watcher mirrors its field into the preview card as the user types.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())) {
                    tvName.setText(s);
                } else {
                    tvName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())) {
                    tvMobile.setText(s);
                } else {
                    tvMobile.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etAddrDetails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null area becomes "", so the preview never shows the text "null" before a city
                // is chosen.
                if (StringUtils.isEmpty(area)) {
                    area = "";
                }
                if (!StringUtils.isEmpty(s.toString())) {
                    // The preview joins area and details with a space, unlike the "&039" joiner
                    // used in saved values.
                    tvAddrDetails.setText(area + " " + s.toString());
                } else {
                    tvAddrDetails.setText(area);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSuccess(Response response, int loading) {
        // The base handling runs first. Only the body type decides the message code, and a body of
        // any other type leaves code 0, which the handler ignores.
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof CityListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof IdphotoUpdateAddrBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderPrintInfoBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onSelectArea(String areaDetails) {
        // An empty selection clears the area to "", which goSave then rejects as no city chosen.
        // The area is stored only after the preview is updated.
        if (StringUtils.isEmpty(areaDetails)) {
            areaDetails = "";
        }
        tvCity.setText(areaDetails);
        if (!StringUtils.isEmpty(etAddrDetails.getText().toString())) {
            tvAddrDetails.setText(areaDetails + " " + etAddrDetails.getText().toString());
        } else {
            tvAddrDetails.setText("" + areaDetails);
        }
        area = areaDetails;
    }
}
