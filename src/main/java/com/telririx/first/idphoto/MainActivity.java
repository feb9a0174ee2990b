/*
 * Main screen of an ID-photo app: it fetches spec, color, print, strategy and express lists
 * through sendParams and routes each reply through onSuccess into a main-looper Handler keyed by
 * message codes. The handler stores the data through DaoManager, often on short-lived threads, and
 * refills the grid from the database. Taps on grid items or the inch shortcuts open the details
 * screen with the spec id and name. The crop shortcut asks for storage permission, opens
 * PictureSelector, copies the picked image into an album file, moves it into PathConfig.photoPath
 * and opens the crop editor. EventBus events trigger a list re-fetch or a session renewal, and two
 * back presses within 5 seconds send the task to the background.
 */
package com.telririx.first.idphoto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.bean.IdphotoPrintListsBean;
import com.telririx.lib.bean.IdphotoStrategyBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.event.ExpiredEventMsg;
import com.telririx.lib.flyn.StatusBarUtil;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.zenmelin.base.util.StringUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.UriUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.first.idphoto.activity.LoginActivity;
import com.telririx.first.idphoto.activity.SearchActivity;
import com.telririx.first.idphoto.activity.AccoutManagerActivity;
import com.telririx.first.idphoto.activity.IdphotoCropEditActivity;
import com.telririx.first.idphoto.activity.IdphotoDetailsActivity;
import com.telririx.first.idphoto.adapter.IdphotoRecyclerAdapter;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.config.PictureSelectorStyleConfig;
import com.telririx.first.idphoto.engine.GlideEngine;
import com.telririx.first.idphoto.engine.PictureSelectorEngineImp;
import com.telririx.first.idphoto.event.IdphotoEvent;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.lib.listener.OnRecyclerViewItemClickListener;
import com.zenmelin.base.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * IApp lets PictureSelector get a context and engine from this activity, and
 * OnRecyclerViewItemClickListener receives the adapter's item taps.
 */
public class MainActivity extends BaseActivity implements IApp, OnRecyclerViewItemClickListener {

    private RecyclerView recyclerView;
    private IdphotoRecyclerAdapter mAdapter;
    private ImageView ibtnRightBtn;
    private TextView searchTv;
    private DaoManager daoManager;
    private UserLoginBean userLoginBean;
    private IdphotoListsBean idphotoListsBean;
    private IdphotoColorListsBean idphotoColorListsBean;
    private IdphotoPrintListsBean idPhotoPrintListsBean;
    private IdphotoStrategyBean idphotoStrategyBean;
    private ExpressListsBean expressListsBean;
    /**
     * idphotos holds the latest database query; listIdphotos is the list the adapter was built
     * with, so it is refilled in place and never replaced.
     */
    private List<Idphoto> idphotos,listIdphotos;
    private  IdphotoEvent idphotoEvent;
    private ExpiredEventMsg expiredEvent;
    private PictureSelectorStyle uiStyle;
    /**
     * Set by goPictureSelector before the gallery opens; in goHandlePhoto only the value 1 chooses
     * the crop editor.
     */
    private int photoType = 0;
    /**
     * Handler message codes; onSuccess maps each response body class to one of these.
     */
    private static final int IDPHOTO_LISTS = 20001;
    private static final int IDPHOTO_COLOR_LISTS = 20002;
    private static final int IDPHOTO_PRINT_LISTS = 20003;
    private static final int IDPHOTO_UPDATE_UI = 20004;
    private static final int BACKSYS = 20005;
    private static final int HANDLE_IDPHOTO = 20006;
    private static final int IDPHOTO_STRATEGY = 20007;
    private static final int IDPHOTO_EXPIRED  = 20008;
    private static final int EXPRESS_LIST = 20009;
    /**
     * Request code given to forResult and matched again in onActivityResult.
     */
    private static final int IDPHOTO_ALBUM = 30001;
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Reassigned with a fresh Message on every onSuccess call.
     */
    private Message msg ;
    /**
     * True between the first back press and the BACKSYS message 5 seconds later.
     */
    private boolean back = false;
    /**
     * Set when the list request is sent, and cleared either by its reply or by the 5 second
     * HANDLE_IDPHOTO timeout.
     */
    private boolean isHandleIdphoto = false;
    /**
     * Built in setPhotoPath with a time stamp, so every pick made before setPhotoPath runs again
     * reuses this one file name.
     */
    private String albumPath;
    @Override
    public void setContentView(){
        setContentView(R.layout.home_navigation);
    }

    @Override
    public void initViews(){
        // Opaque ARGB colour for the status bar.
        StatusBarUtil.setStatusBarColor(this,0xff121420);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchTv = (TextView) findViewById(R.id.searchTv);
        ibtnRightBtn = (ImageView)findViewById(R.id.ibtnRightBtn);
        // The adapter lays out two specs per row itself.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Created empty before the adapter, so the adapter and getIdphotos share this one list
        // instance.
        listIdphotos = new ArrayList<>();
        mAdapter = new IdphotoRecyclerAdapter(listIdphotos, this, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        // Must be non-null before getIdphotos calls clear on it.
        idphotos = new ArrayList<>();
        daoManager = DaoManager.getInstance(MainActivity.this);
        // Three requests go out at once without a loading dialog; the print and express requests
        // below are staggered by 2 and 5 seconds. All replies come back through onSuccess.
        getIdPhotoLists();
        getIdphotoColorLists();
        getIdphotoStrategys();
        // Registers this activity with PictureSelector before any gallery can open.
        intPicture();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取冲印数据
                getIdphotoPrintLists();
            }
        },2000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取配送方式
                getExpressLists();
            }
        },5000);

    }

    @Override
    public void setDatas() {
        // getIdphotos needs listIdphotos and mAdapter from initViews and daoManager from
        // initDatas; setPhotoPath prepares the paths that setAlbumPhoto and goHandlePhoto use.
        getIdphotos();
        setPhotoPath();
    }

    @Override
    public void setListener() {
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Jump(SearchActivity.class);
            }
        });
        ibtnRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("个人中心");
                Intent intent = new Intent(MainActivity.this, AccoutManagerActivity.class);
                Jump(intent);
            }
        });
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The position indexes listIdphotos, the same list the adapter renders, so the tapped row
        // and the record match.
        Idphoto idphoto = listIdphotos.get(position);
        Intent intent = new Intent(MainActivity.this, IdphotoDetailsActivity.class);
        intent.putExtra("id",idphoto.getId());
        intent.putExtra("name",idphoto.getName());
        Jump(intent);
    }

    @Override
    public void OnItemLongClick(View view, int position) {
    }

    /**
     * Dispatches on the clicked view id. The two inch shortcuts look up fixed database ids 1 and
     * 2, and a null record means the spec list has not been stored yet, so a network error toast
     * is shown.
     */
    public void menuItemClick(View v) {
        Idphoto idphoto;
        Intent intent;
        switch (v.getId()) {
            case R.id.oneInchClick:
                idphoto = daoManager.getIdphoto(1L);
                if (idphoto == null) {
                    ToastUtils.show(this, "网络异常，请检查网络");
                    return;
                } else {
                    intent = new Intent(this, IdphotoDetailsActivity.class);
                    intent.putExtra("id", idphoto.getId());
                    intent.putExtra("name", idphoto.getName());
                    Jump(intent);
                }
                break;
            case R.id.twoInchClick:
                idphoto = daoManager.getIdphoto(2L);
                if (idphoto == null) {
                    ToastUtils.show(this, "网络异常，请检查网络");
                    return;
                } else {
                    intent = new Intent(this, IdphotoDetailsActivity.class);
                    intent.putExtra("id", idphoto.getId());
                    intent.putExtra("name", idphoto.getName());
                    Jump(intent);
                }
                break;
            case R.id.photoCropClick:
                // Cropping requires at least one stored spec; otherwise it shows the same network
                // toast.
                List<Idphoto> items = daoManager.getIdphotoLists(false, null);
                System.out.println("items=====" + items);
                if (items.size() == 0) {
                    ToastUtils.show(this, "网络异常，请检查网络");
                    return;
                }
                // The outcome of the permission request arrives in onPermission.
                launchPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
        }
    }

    /**
     * 权限申请回调
     */
    @Override
    protected void onPermission(Boolean granted) {
        super.onPermission(granted);
        // Only a grant opens the gallery, always with photoType 1; a denial does nothing here.
        if (granted) {
            goPictureSelector(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    @Override
    public void ResumeDatas() {
        //用户信息，头像
        if (UserContact.userBean != null) {
            if (UserContact.userBean.getUserInfo() != null && !StringUtils.isEmpty(UserContact.userBean.getUserInfo().getImgUrl())) {
                // A 35 dp corner radius, converted to pixels for Glide.
                RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(this, 35));
                RequestOptions options = new RequestOptions();
                // The default avatar is shown while loading and if the load fails.
                options = RequestOptions.bitmapTransform(roundedCorners).error(R.mipmap.icon_avatar).placeholder(R.mipmap.icon_avatar);
                Glide.with(this).load(UserContact.userBean.getUserInfo().getImgUrl()).apply(options).into(ibtnRightBtn);
            }
        } else {
            ibtnRightBtn.setImageResource(R.mipmap.icon_avatar);
        }
    }

    public void login() {
        // Confirming opens LoginActivity; cancelling only closes the dialog.
        new XPopup.Builder(MainActivity.this).asConfirm("登录提醒", "您未登录，请先进行登录", "取消","去登录", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Jump(LoginActivity.class);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    private void getIdPhotoLists() {
        // The reply is handled in the IDPHOTO_LISTS case, which also removes the HANDLE_IDPHOTO
        // timeout scheduled here.
        sendParams(apiAskService.idphotoLists(), LoadingConfig.NOLOAD);
        isHandleIdphoto = true;
        handler.sendEmptyMessageDelayed(HANDLE_IDPHOTO,5000);
    }

    private void getIdphotoColorLists() {
        sendParams(apiAskService.idphotoColorLists(), LoadingConfig.NOLOAD);
    }

    //获取拍摄攻略指导
    private void getIdphotoStrategys(){
        System.out.println("拍摄攻略");
        sendParams(apiAskService.idphotoStrategys("man"), LoadingConfig.NOLOAD);
    }

    private void getExpressLists() {
        sendParams(apiAskService.expressLists(), LoadingConfig.NOLOAD);
    }

    private void getIdphotoPrintLists() {
        sendParams(apiAskService.idphotoPrintLists(), LoadingConfig.NOLOAD);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof IdphotoListsBean) {
            System.out.println("请求成功");
            //个人证件照数据
            msg.what = IDPHOTO_LISTS;
        }else if (response.body()instanceof IdphotoColorListsBean){
            msg.what = IDPHOTO_COLOR_LISTS;
        }else if (response.body()instanceof IdphotoPrintListsBean){
            msg.what = IDPHOTO_PRINT_LISTS;
        }else if (response.body() instanceof IdphotoStrategyBean){
            //拍摄攻略指导
            msg.what = IDPHOTO_STRATEGY;
        }else if (response.body() instanceof UserLoginBean){
            msg.what = IDPHOTO_EXPIRED;
        }else if (response.body() instanceof ExpressListsBean){
            msg.what = EXPRESS_LIST;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String msg, int loading) {
        // Only the base class handles failures. No message is posted, so a failed list request is
        // ended only by its 5 second timeout.
        super.onFailure(msg, loading);
    }

    /**
     * Shows stored specs when the database has any. Otherwise it asks the server again, and the
     * IDPHOTO_LISTS case calls back here only when the grid is still empty and the reply has
     * entries.
     */
    private void getIdphotos() {
        System.out.println("111111");
        idphotos.clear();
        // The DAO result replaces the cleared list, and the size check below reads this new list.
        idphotos = daoManager.getIdphotoLists(true,null);
        System.out.println("++++++++++++"+ idphotos.size());
        if (idphotos != null && idphotos.size() != 0) {
            listIdphotos.clear();
            listIdphotos.addAll(idphotos);
            mAdapter.notifyDataSetChanged();
        }else {
            getIdPhotoLists();
        }
    }

    /**
     * Takes every posted Object and filters by type. BACKGROUND mode means EventBus delivers off
     * the main thread, so this method only sends requests and stores fields.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object event) {
        if (event instanceof IdphotoEvent) {
            idphotoEvent = (IdphotoEvent) event;
            // The event stays in the field after handling; the IDPHOTO_UPDATE_UI case reads it
            // later and clears it.
            handleIdphotoEvent();
        }else if (event instanceof ExpiredEventMsg){
            expiredEvent = (ExpiredEventMsg)event;
            handleExpired();
        }
    
    }

    private void handleExpired() {
        if (expiredEvent == null){
            return;
        }
        // On a TOKEN_EXPIRED event it rebuilds the session request from the stored user JSON,
        // adding only the keys that are present. A parse error is printed and no request is sent.
        if (expiredEvent.getType() == TOKEN_EXPIRED){
            String userInfo = SharedUtils.getUserInfo(this);
            if (!StringUtils.isEmpty(userInfo)){
                try {
                    JSONObject object = new JSONObject(userInfo);
                    // Replaces the shared params map on every renewal.
                    params = new HashMap<>();
                    if (object.has("unionid")){
                        params.put("unionid",object.getString("unionid"));
                    }
                    if (object.has("userType")){
                        params.put("userType",object.getString("userType"));
                    }
                    sendParams(apiAskService.userSession("frist_idphoto",params),LoadingConfig.NOLOAD);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleIdphotoEvent() {
        if (idphotoEvent == null){
            return;
        }
        // Types 10001 and 10002 both re-fetch the spec list; any other type does nothing.
        switch (idphotoEvent.getType()){
            case 10001:
                getIdPhotoLists();
                break;
            case 10002:
                getIdPhotoLists();
                break;
        }
    }

    /**
     * Runs on the main looper, so every case runs on the UI thread. The color, print and express
     * writes are handed to new threads, but the spec list write in IDPHOTO_LISTS runs right here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case IDPHOTO_EXPIRED://token失效
                    break;
                case BACKSYS:
                    back = false;
                    break;
                case IDPHOTO_UPDATE_UI:
                    // Runs only when an event is pending. sendUpdateUI then acts only on type
                    // 10002, and the event is cleared either way.
                    if (idphotoEvent!= null) {
                        sendUpdateUI();
                        idphotoEvent = null;
                    }
                    break;
                    //证件照数据
                case IDPHOTO_LISTS:
                    idphotoListsBean = (IdphotoListsBean) msg.obj;
                    // Data is stored only for stateCode 0 with non-null data. The flag is cleared
                    // and the timeout removed even when the reply is rejected.
                    if (idphotoListsBean != null && idphotoListsBean.getStateCode() == 0 && idphotoListsBean.getData() != null) {
                        daoManager.setIdphotoData(idphotoListsBean.getData());
                        // The grid is filled from the database only when it is still empty, so a
                        // later refresh updates storage without resetting the shown list. A reply
                        // with no entries doesn't refill it, since an empty refill asks again.
                        if ((listIdphotos == null || listIdphotos.size() == 0) && idphotoListsBean.getData().size() > 0){
                            getIdphotos();
                        }
                    }
                    isHandleIdphoto = false;
                    // Drops every pending HANDLE_IDPHOTO message, including any left over from
                    // earlier requests.
                    removeMessages(HANDLE_IDPHOTO);
                    break;
                    //证件照颜色数据
                case IDPHOTO_COLOR_LISTS:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0 && idphotoColorListsBean.getData() != null) {
                        setIdphotoColorLists();
                    }
                    break;
                case IDPHOTO_PRINT_LISTS:
                    idPhotoPrintListsBean = (IdphotoPrintListsBean) msg.obj;
                    if (idPhotoPrintListsBean != null && idPhotoPrintListsBean.getStateCode() == 0 && idPhotoPrintListsBean.getData() != null) {
                        setIdphotoPrintLists();
                    }
                    break;
                case HANDLE_IDPHOTO:
                    // Timeout path when no list reply came within 5 seconds.
                    isHandleIdphoto = false;
                    break;
                case IDPHOTO_STRATEGY:
                    //摄影攻略列表
                    idphotoStrategyBean = (IdphotoStrategyBean)msg.obj;
                    if (idphotoStrategyBean != null && idphotoStrategyBean.getStateCode() == 0 && idphotoStrategyBean.getData() != null){
                        // The bean is saved as JSON and parsed back, so UserContact.listStrategys
                        // holds the copy that was stored.
                        SharedUtils.setStrategy(MainActivity.this,new Gson().toJson(idphotoStrategyBean));
                        System.out.println("new Gson()).toJson" +SharedUtils.getStrategy(MainActivity.this));
                        idphotoStrategyBean = new Gson().fromJson(SharedUtils.getStrategy(MainActivity.this),IdphotoStrategyBean.class);
                        UserContact.listStrategys = idphotoStrategyBean.getData();
                    }
                    break;
                case EXPRESS_LIST:
                    expressListsBean = (ExpressListsBean)msg.obj;
                    if (expressListsBean != null && expressListsBean.getStateCode() == 0 && expressListsBean.getData() != null){
                        setExpressLists();
                    }
                    break;
            }
        }
    };




    /**
     * Writes the spec list on a new thread and ignores any exception, so a failed write leaves no
     * sign.
     */
    private void setIdphotoLists(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.setIdphotoData(idphotoListsBean.getData());
                }catch (Exception e){

                }
            }
        }).start();
    }
    /**
     * The thread reads the field when it runs, so if a newer response has been assigned by then,
     * the newer data is what gets written.
     */
    private void setIdphotoColorLists(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                }catch (Exception e){

                }
            }
        }).start();
    }

    /**
     * Stores the express list on a new thread and ignores any exception.
     */
    private void setExpressLists(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.addExpressData(expressListsBean.getData());
                }catch (Exception e){

                }
            }
        }).start();
    }
    private void setIdphotoPrintLists(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.setIdphotoPrintData(idPhotoPrintListsBean.getData());
                    // Sent only after the print data is stored without error; 100 ms later the
                    // handler runs the IDPHOTO_UPDATE_UI case.
                    handler.sendEmptyMessageDelayed(IDPHOTO_UPDATE_UI,100);
                }catch (Exception e){

                }
            }
        }).start();
    }

    private void sendUpdateUI(){
        // Only type 10002 posts a new IdphotoEvent, typed with IDPHOTO_COLOR_LISTS (20002), to the
        // default bus.
        if (idphotoEvent.getType() == 10002){
            IdphotoEvent event = new IdphotoEvent();
            event.setType(IDPHOTO_COLOR_LISTS);
            EventBus.getDefault().post(event);
        }
    }

    private void intPicture() {
        //设置PictureSelector 所需的Application
        PictureAppMaster.getInstance().setApp(this);
        // The style is built once and reused by every goPictureSelector call.
        uiStyle = PictureSelectorStyleConfig.getPictureSelectorStyle(this);
    }

    /**
     * 进入相册选择图片
     */
    private void goPictureSelector(int photoType) {
        // Stored because the result comes back later in onActivityResult, where goHandlePhoto
        // reads it.
        this.photoType = photoType;
        // Single selection with direct return yields one image even though the maximum is 5.
        // Camera shots are saved as .jpeg, and the result arrives under IDPHOTO_ALBUM.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(uiStyle)// 动态自定义相册主题
                .isPageStrategy(true)// 分页模式
                .setMaxSelectNum(5)// 最大图片选择数量
                .setMinSelectNum(1)// 最小选择数量
                .setMaxVideoSelectNum(1) // 视频最大选择数量
                .setImageSpanCount(3)// 每行显示个数
                .isEmptyResultReturn(false)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(-1)// 强制指定相机旋转方向
                .isOriginalControl(false)// 是否开启原图功能
                .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                .isDirectReturnSingle(true)// 单选模式下是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isPreviewAudio(true) // 是否可播放音频
                .isDisplayCamera(true)// 是否显示拍照按钮
                .isSelectZoomAnim(true)// 图片列表点击 缩放效果
                .setCameraImageFormat(".jpeg")// 拍照保存图片格式后缀
                .setCameraVideoFormat(".mp4")// 拍照录视频格式后缀
                .isGif(false)// 是否显示gif图片
                .forResult(IDPHOTO_ALBUM);
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // Gives PictureSelector a new engine instance on each call.
        return new PictureSelectorEngineImp();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * onResult Callback
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK ) {
            switch (requestCode) {
                case IDPHOTO_ALBUM:
                    // 图片选择结果回调
                    Log.e("onResult", "onResult");
                    selectList = PictureSelector.obtainSelectorList(data);
                    setAlbumPhoto();
                    break;
                default:
                    break;
            }
        }
    }

    private void setPhotoPath(){
        // The file becomes AppPath + "/album/IMG_" + current time + ".jpeg", and the folder is
        // created if it is missing.
        albumPath = BaseApplication.AppPath + "/album/";
        if (!FileUtils.isFolderExist(albumPath)){
            FileUtils.makeFolders(albumPath);
        }
        albumPath += "IMG_" + DateUtils.getCurrentTime() + ".jpeg";
        // Written to a static field on PathConfig, so other code reading PathConfig.photoPath sees
        // this folder.
        PathConfig.photoPath = BaseApplication.AppPath + "/photo/original/";
        if (!FileUtils.isFolderExist(PathConfig.photoPath)){
            FileUtils.makeFolders(PathConfig.photoPath);
        }
    }
    /**
     * 复制所选照片到缓存文件夹
     */
    private void setAlbumPhoto(){
        // Removes the previous copy so a failed or empty pick can't fall back on an old image;
        // goHandlePhoto then finds no file.
        if (FileUtils.isFileExist(albumPath)){
            FileUtils.deleteFile(albumPath);
        }
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia media : selectList){
                String path = media.getPath();
                if (!StringUtils.isEmpty(path)){
                    if (path.startsWith("content://")){
                        path = UriUtils.getFileAbsolutePath(this, Uri.parse(path));
                    }
                    if (!StringUtils.isEmpty(path) && FileUtils.isFileExist(path)){
                        // Every item is copied to the same albumPath, so with several items the
                        // last one would win.
                        FileUtils.copyFile(path,albumPath);
                    }else {
                        ToastUtils.show(this,"照片已损坏！");
                        return;
                    }
                }
            }
        }
        // Runs even for an empty selection; goHandlePhoto then finds no file and shows the toast.
        goHandlePhoto(albumPath);
    }

    private void goHandlePhoto(String photoPath){
        if (StringUtils.isEmpty(photoPath) || !FileUtils.isFileExist(photoPath)){
            ToastUtils.show(this,"照片已损坏！");
            return;
        }
        // The album copy is deleted only after a copy to the photo folder succeeds, so on failure
        // it stays in place.
        String newPhotoPath = PathConfig.photoPath + "IMG_" + DateUtils.getCurrentTime() + ".jpeg";
        if (FileUtils.copyFile(photoPath,newPhotoPath)){
            FileUtils.deleteFile(photoPath);
        }
        // intent is not a local variable. Only photoType 1 sets the crop editor here, and the path
        // extra goes to whatever non-null intent it holds.
        if (photoType == 1){
            System.out.println("照片裁剪");
            intent = new Intent(this,IdphotoCropEditActivity.class);
        }
        if (intent != null){
            intent.putExtra("photoPath",newPhotoPath);
            Jump(intent);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //再按一次返回键时切换到后台
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (back) {
                // With false, the task moves only when this activity is the root of its task.
                moveTaskToBack(false);
                return true;
            } else {
                back = true;
                handler.sendEmptyMessageDelayed(BACKSYS, 5000);
                ToastUtils.show(this,"再按一次退出");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Context getAppContext() {
        // The activity itself serves as the context PictureSelector asks for through IApp.
        return this;
    }

}
