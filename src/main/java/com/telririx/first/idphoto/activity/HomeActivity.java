/*
 * Runs a two-tab main screen (home and my) and, at startup, fetches several lists and a storage
 * token from the server. Server replies reach onSuccess, which tags each body by its type with a
 * message code and posts it to a main-looper handler. The handler saves each reply to shared
 * preferences, the in-memory UserContact fields, or the database. EventBus events arrive on a
 * background thread and can re-fetch the token, renew the user session, or scale and upload a
 * print image. The fragment and tab arrays are filled in initDatas, so initDatas must run before
 * setDatas or any tab switch.
 */
package com.telririx.first.idphoto.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.enums.ObsExpiredMsgTypeEnum;
import com.telririx.first.idphoto.event.IdphotoEvent;
import com.telririx.first.idphoto.event.ObsExpiredEventMsg;
import com.telririx.first.idphoto.event.PrintEvent;
import com.telririx.first.idphoto.fragment.HomeFragment;
import com.telririx.first.idphoto.fragment.MyFragment;
import com.telririx.first.idphoto.utils.AliOSSUtils;
import com.telririx.first.idphoto.utils.ObsUtils;
import com.telririx.first.idphoto.utils.OssUtils;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.AliOssAuthStsTokenBean;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoPrintListsBean;
import com.telririx.lib.bean.IdphotoStrategyBean;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.event.ExpiredEventMsg;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class HomeActivity extends BaseActivity {

    private Button btnHome;
    private Button btnMy;
    private RelativeLayout updateView;
    private TextView updateDec;

    private FragmentManager fragmentManager;
    private Button[] Tabs;
    private Fragment[] fragments;
    private HomeFragment homeFragment;
    private MyFragment myFragment;

    private FragmentTransaction transaction;

    private Message msg;
    private boolean back = false;
    /**
     * The message codes are distinct values used as Message.what; none is 0, so a Message with an
     * unset code falls to the handler's default branch.
     */
    private static final int BACKSYS = 20005;
    private static final int IDPHOTO_COLOR_LISTS = 20002;
    private static final int IDPHOTO_PRINT_LISTS = 20003;
    private static final int IDPHOTO_STRATEGY = 20007;
    private static final int IDPHOTO_EXPIRED = 20008;
    private static final int ALI_OSS_STS_TOKEN = 10001;
    private static final int EXPRESS_LIST = 20009;

    /**
     * A value of -1 means no tab has been shown yet, so setReplace has nothing to hide on its
     * first call.
     */
    private int currentTabIndex = -1;
    private Idphoto idphoto;
    private PrintEvent printEvent;
    private IdphotoOrder idphotoOrder;
    private IdphotoEvent idphotoEvent;
    private IdphotoColorListsBean idphotoColorListsBean;
    private ExpressListsBean expressListsBean;
    private AliOssAuthStsTokenBean aliOssAuthStsTokenBean;
    private IdphotoPrintListsBean idPhotoPrintListsBean;
    private IdphotoStrategyBean idphotoStrategyBean;
    private ExpiredEventMsg expiredEvent;
    private UserLoginBean userLoginBean;
    private DaoManager daoManager;

    /**
     * Runs on the main looper, so cached state is updated on the main thread whichever thread
     * posted the reply. Each case keeps the body in a field and acts only when the state code is 0
     * and data is present; otherwise the reply is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_OSS_STS_TOKEN:
                    aliOssAuthStsTokenBean = (AliOssAuthStsTokenBean) msg.obj;
                    if (aliOssAuthStsTokenBean != null && aliOssAuthStsTokenBean.getStateCode() == 0 && aliOssAuthStsTokenBean.getData() != null && aliOssAuthStsTokenBean.getData().getImg() != null) {
                        // Only the "img" part of the token reply is stored, as JSON under the
                        // "img" key.
                        SharedUtils.setAliOssStsToken(HomeActivity.this, new Gson().toJson(aliOssAuthStsTokenBean.getData().getImg()), "img");
                    }
                    break;
                case IDPHOTO_PRINT_LISTS:
                    idPhotoPrintListsBean = (IdphotoPrintListsBean) msg.obj;
                    if (idPhotoPrintListsBean != null && idPhotoPrintListsBean.getStateCode() == 0 && idPhotoPrintListsBean.getData() != null) {
                        setIdphotoPrintLists();
                    }
                    break;
                case IDPHOTO_COLOR_LISTS:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0 && idphotoColorListsBean.getData() != null) {
                        setIdphotoColorLists();
                    }
                    break;
                case BACKSYS:
                    back = false;
                    break;
                case IDPHOTO_STRATEGY:
                    idphotoStrategyBean = (IdphotoStrategyBean) msg.obj;
                    if (idphotoStrategyBean != null && idphotoStrategyBean.getStateCode() == 0 && idphotoStrategyBean.getData() != null) {
                        SharedUtils.setStrategy(HomeActivity.this, new Gson().toJson(idphotoStrategyBean.getData()));
                        // Strategies are kept both in preferences, which setDatas reads on the
                        // next start, and in memory for immediate use.
                        UserContact.listStrategys = idphotoStrategyBean.getData();
                    }
                    break;
                case IDPHOTO_EXPIRED:
                    // This code carries the UserLoginBean returned by the session request sent
                    // from handleExpired. The refreshed user then replaces the stored and
                    // in-memory user.
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                        SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(userLoginBean.getData()));
                        UserContact.userBean = userLoginBean.getData();
                    }
                    break;
                case EXPRESS_LIST:
                    expressListsBean = (ExpressListsBean) msg.obj;
                    if (expressListsBean != null && expressListsBean.getStateCode() == 0 && expressListsBean.getData() != null) {
                        setExpressLists();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The write runs on a new thread and reads the field when the thread runs. If a newer reply
     * has replaced the field by then, the newer list is written. Exceptions from the write stay
     * inside the thread.
     */
    private void setExpressLists() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.addExpressData(expressListsBean.getData());
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    private void setIdphotoPrintLists() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.setIdphotoPrintData(idPhotoPrintListsBean.getData());
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    private void setIdphotoColorLists() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                } catch (Exception ex) {

                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Maps the two buttons to tab indices 0 and 1; other ids do nothing.
        switch (v.getId()) {
            case R.id.btnHome:
                setReplace(0);
                break;
            case R.id.btnMy:
                setReplace(1);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initViews() {
        btnHome = (Button) findViewById(R.id.btnHome);
        btnMy = (Button) findViewById(R.id.btnMy);
        updateView = (RelativeLayout) findViewById(R.id.updateView);
        updateDec = (TextView) findViewById(R.id.updateDec);

    }

    @Override
    public void initDatas() {
        // Must be set before any list reply reaches the handler, since the database writes use it.
        daoManager = DaoManager.getInstance(this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // A repair value of 1 shows the maintenance overlay with its description and time and
        // disables both tabs. Any other value, or no project info, hides the overlay.
        if (UserContact.projectBean != null && UserContact.projectBean.getRepair() == 1) {
            updateView.setVisibility(View.VISIBLE);
            updateDec.setText(UserContact.projectBean.getRepairDesc() + "\n" + UserContact.projectBean.getRepairTime());
            btnHome.setEnabled(false);
            btnMy.setEnabled(false);
        } else {
            updateView.setVisibility(View.GONE);
        }

        this.fragmentManager = this.getSupportFragmentManager();
        // Both arrays are read by the same index, so their order must match: 0 is home and 1 is
        // my.
        this.Tabs = new Button[]{btnHome, btnMy};
        this.homeFragment = new HomeFragment();
        this.myFragment = new MyFragment();
        this.fragments = new Fragment[]{homeFragment,myFragment};
        setLoginUser();
        // The token request is deferred by 100 ms on the main handler rather than sent inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAliStsToken();
            }
        },100);
    }

    /**
     * Called at startup and also from handleObsExpired on the EventBus background thread. The
     * reply comes back through onSuccess as an AliOssAuthStsTokenBean.
     */
    private void getAliStsToken() {
        // Clears the cached "img" client first, so a renewed token replaces any cached one.
        OssUtils.clearOss("img");
        initOtherApi("https://service.example/");
        // Local, since a storage-token event runs this on a background thread
        HashMap<String, String> params = new HashMap<>();
        params.put("buckets", "img");
        // The timestamp is in seconds, for example 12345678 ms gives "12345". The same string is
        // sent and used to compute the state value, so the two agree.
        String gmtDate = System.currentTimeMillis() / 1000 + "";
        String state = NativeUtils.getAliOSSState("", gmtDate);
        params.put("sys", "android");
        params.put("timestamp", gmtDate);
        params.put("state", state);
        sendParams(otherApiService.aliStsToken(getPackageName(), params), LoadingConfig.NOLOAD);
    }

    @Override
    public void setDatas() {
        // The stored user is restored only when none is in memory and the stored JSON is not
        // empty.
        if (UserContact.userBean == null && !StringUtils.isEmpty(SharedUtils.getUserInfo(this))) {
            UserContact.userBean = new Gson().fromJson(SharedUtils.getUserInfo(getApplicationContext()), UserBean.class);
        }
        // Home is shown before the requests go out, so the screen does not wait on the network.
        setReplace(0);

        if (!StringUtils.isEmpty(SharedUtils.getStrategy(this))) {
            // The strategies are stored as a JSON array of strings and are restored before the
            // fresh list is requested.
            UserContact.listStrategys = new Gson().fromJson(SharedUtils.getStrategy(this), new TypeToken<List<String>>() {
            }.getType());
        }
        // Colors and strategies are requested at once; print lists follow at 500 ms and express
        // lists at 1500 ms, all on the main handler.
        getIdphotoColorLists();
        getIdphotoStrategys();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getIdphotoPrintLists();
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getExpressLists();
            }
        }, 1500);
    }

    private void getExpressLists(){
        sendParams(apiAskService.expressLists(),LoadingConfig.NOLOAD);
    }
    @Override
    public void setListener() {
        btnHome.setOnClickListener(this);
        btnMy.setOnClickListener(this);
    }


    /**
     * 切换fragment
     */
    public void setReplace(int i) {
        try {
            if (i == currentTabIndex) {
                return;
            }
            // Switching tabs resets the double-back exit, so a back press after a switch starts
            // over.
            back = false;
            transaction = fragmentManager.beginTransaction();
            if (!fragments[i].isAdded()) {
                transaction.add(R.id.rlContainer, fragments[i]);
            }
            if (currentTabIndex > -1) {
                transaction.hide(fragments[currentTabIndex]);
                Tabs[currentTabIndex].setSelected(false);
                Tabs[currentTabIndex].setTextColor(getResources().getColor(R.color.tab_unselect));
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, where a plain commit would throw.
            transaction.show(fragments[i]).commitAllowingStateLoss();
            Tabs[i].setSelected(true);
            Tabs[i].setTextColor(getResources().getColor(R.color.tab_selected));
            currentTabIndex = i;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取证件照颜色列表
     */
    private void getIdphotoColorLists() {
        sendParams(apiAskService.idphotoColorLists(), LoadingConfig.NOLOAD);
    }

    /**
     * 获取证件照相纸列表
     */
    private void getIdphotoPrintLists() {
        sendParams(apiAskService.idphotoPrintLists(), LoadingConfig.NOLOAD);
    }

    /**
     * 获取证件照策略列表
     */
    private void getIdphotoStrategys() {
        sendParams(apiAskService.idphotoStrategys("man"), LoadingConfig.NOLOAD);
    }

    @Override
    public void onSuccess(Response resp, int loading) {
        super.onSuccess(resp, loading);
        // A new Message is used each time, because a Message already sent to the handler cannot be
        // sent again.
        msg = new Message();
        if (resp.body() instanceof IdphotoColorListsBean) {
            msg.what = IDPHOTO_COLOR_LISTS;
        } else if (resp.body() instanceof IdphotoPrintListsBean) {
            msg.what = IDPHOTO_PRINT_LISTS;
        } else if (resp.body() instanceof IdphotoStrategyBean) {
            msg.what = IDPHOTO_STRATEGY;
        } else if (resp.body() instanceof UserLoginBean) {
            msg.what = IDPHOTO_EXPIRED;
        } else if (resp.body() instanceof ExpressListsBean) {
            msg.what = EXPRESS_LIST;
        } else if (resp.body() instanceof AliOssAuthStsTokenBean) {
            msg.what = ALI_OSS_STS_TOKEN;
        }
        msg.obj = resp.body();
        handler.sendMessage(msg);
    }

    /**
     * BACKGROUND mode delivers each posted event off the main thread, so work that touches views
     * or needs order is sent on through the handler. Events are told apart by their runtime type,
     * and types not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object event) {
        if (event instanceof IdphotoEvent) {
            idphotoEvent = (IdphotoEvent) event;
            handleIdphotoEvent();
        } else if (event instanceof ExpiredEventMsg) {
            expiredEvent = (ExpiredEventMsg) event;
            handleExpired();
        } else if (event instanceof PrintEvent) {
            printEvent = (PrintEvent) event;
            if (printEvent != null) {
                handlePrintUpload();
            }
        } else if (event instanceof ObsExpiredEventMsg) {
            handleObsExpired((ObsExpiredEventMsg) event);
        }
    }

    private void handleObsExpired(ObsExpiredEventMsg eventMsg) {
        if (eventMsg == null) {
            return;
        }
        // Only the ALIOOS type re-fetches the token; other types do nothing here.
        if (eventMsg.getType() == ObsExpiredMsgTypeEnum.ALIOOS) {
            getAliStsToken();
        }
    }

    private void handlePrintUpload() {
        // The posted Runnable keeps this event, since a later event replaces the field before it runs
        final PrintEvent printEvent = this.printEvent;
        boolean hasAliOssStsToken = ObsUtils.getAliOssStsToken(this, "img", true) != null;
        // The work runs on the main handler right away when a stored "img" token exists, and
        // otherwise after 500 ms. Decoding, scaling and writing the bitmap therefore run on the
        // main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String path = printEvent.getPath();
                // The event id must be a numeric string, or Long.parseLong throws. The order found
                // by that id gives the keyId used to find the photo by its cloud ID.
                idphotoOrder = daoManager.getIdphotoOrder(Long.parseLong(printEvent.getId()));
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                Bitmap src = BitmapFactory.decodeFile(path);
                Bitmap target = src;
                // For stype 1, a one-inch bitmap is built with a transparent fill. It uses the
                // photo's print width and height when the photo is found, and the source's own
                // size otherwise.
                if (idphotoOrder.getStype() == 1) {
                    if (idphoto != null) {
                        target = ImageUtils.generateInchOneBitmap(src, idphoto.getPWidth(), idphoto.getPHeight(), Color.parseColor("#00000000"));
                    } else {
                        target = ImageUtils.generateInchOneBitmap(src, src.getWidth(), src.getHeight(), Color.parseColor("#00000000"));
                    }

                }
                float targetWidth = target.getWidth();
                float targetHeight = target.getHeight();

                float scale = 1f;
                // The width decides the scale: above 600 it halves, below 500 it grows by 1.5, and
                // from 500 to 600 it stays as is. For example, 1200 by 1600 becomes 600 by 800,
                // and 400 by 500 becomes 600 by 750.
                if (targetWidth > 600){
                    scale = 0.5f;
                }else if (targetWidth < 500){
                    scale = 1.5f;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // The matrix is applied to the whole source rectangle, so the result is the source
                // size times scale. The scaled bitmap is written to a copy in the cache folder, so
                // the order's own file stays as it is, and that copy is then uploaded.
                Bitmap bitmapTarget = Bitmap.createBitmap(target, 0, 0, (int) targetWidth, (int) targetHeight, matrix, true);
                if (bitmapTarget != null) {
                    // The cache copy takes the source file's name, so a later upload of a file
                    // with the same name overwrites it.
                    String uploadPath = new File(getCacheDir(), new File(path).getName()).getPath();
                    ImageUtils.writeFile(uploadPath, bitmapTarget);
                    // The remote key is orig/, then today's date, then the first order item's
                    // photo name with .png; an order with no items would throw here.
                    AliOSSUtils.uploadPrint(HomeActivity.this, uploadPath, "orig/" + DateUtils.today() + "/" + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png", "2324");
                }
            }
        }, hasAliOssStsToken ? 0l : 500l);
    }

    private void handleIdphotoEvent() {
    }

    /**
     * Acts only on TOKEN_EXPIRED and only when a stored user exists. The session request is signed
     * from the unionid and a timestamp in seconds, and its reply returns through onSuccess as a
     * UserLoginBean.
     */
    private void handleExpired() {
        if (expiredEvent == null) return;
        if (expiredEvent.getType() == TOKEN_EXPIRED) {
            String userInfo = SharedUtils.getUserInfo(this);
            if (!StringUtils.isEmpty(userInfo)) {
                UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
                if (userBean != null) {
                    // Local, since this runs on a background thread beside the main thread's requests
                    HashMap<String, String> params = new HashMap<>();
                    params.put("unionid", userBean.getUnionid());
                    String timestamp = System.currentTimeMillis() / 1000 + "";
                    String state = NativeUtils.getProjectState(userBean.getUnionid(), timestamp);
                    params.put("sys", "android");
                    params.put("timestamp", timestamp);
                    params.put("state", state);
                    params.put("unionid", userBean.getUnionid());
                    sendParams(apiAskService.userSession(getPackageName(), params), LoadingConfig.NOLOAD);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held-down key counts as one press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (back) {
                // The second press within the window sends the task to the back instead of
                // finishing the activity.
                moveTaskToBack(false);
                return true;
            } else {
                back = true;
                // The first press opens a 5-second window; BACKSYS clears the flag when it ends,
                // after which a press starts over.
                handler.sendEmptyMessageDelayed(BACKSYS, 5000);
                ToastUtils.show(this, "再按一次退出");
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
