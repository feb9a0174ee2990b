/*
 * Drives the home screen: a list of ID photo templates under a header with search, shortcut and
 * crop entries, plus a flow that takes or picks one photo and passes its file to the next screen.
 * Templates load from the local DAO first, then from a network request whose response goes through
 * the handler, is saved through the DAO and reloaded into the list the adapter shows. The photo
 * flow runs goSelectPicture, showPermission, onPermission and goPictureSelector in that order,
 * with chooseType choosing camera or gallery. Results arrive through MeOnResultCallbackListener or
 * onActivityResult, are copied to albumPath, and are then moved by goHandlePhoto into
 * PathConfig.photoPath.
 */
package com.telririx.first.idphoto.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.activity.IdphotoCropEditActivity;
import com.telririx.first.idphoto.activity.IdphotoDetailsActivity;
import com.telririx.first.idphoto.activity.IdphotoListsActivity;
import com.telririx.first.idphoto.activity.SearchActivity;
import com.telririx.first.idphoto.adapter.IdphotoAdapter;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.config.PictureSelectorStyleConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.engine.GlideEngine;
import com.telririx.first.idphoto.engine.ImageFileCompressEngine;
import com.telririx.first.idphoto.engine.MeSandboxFileEngine;
import com.telririx.first.idphoto.engine.PictureSelectorEngineImp;
import com.telririx.first.idphoto.view.OpenFileView;
import com.telririx.first.idphoto.view.PermissionView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.fragment.BaseFragment;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as its own click, adapter-item, picture-library app and permission-denied listener, so all
 * of those callbacks land here and share the fields below.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, IApp, OnPermissionDeniedListener, IdphotoAdapter.IdphotoOnItemClickListen {
    private ListView lvIdphotos;

    private View headerView;
    private View viewStatus;
    private TextView tvTitle;
    private LinearLayout llYiChoose;
    private RelativeLayout tvErChoose;
    private RelativeLayout tvCrop;
    private TextView tvRecommendTitle;
    private TextView tvHomeMore;
    private RelativeLayout rlSearch;

    private View viewTopStatus;
    private RelativeLayout rlTopSearchContainer;
    private RelativeLayout rlTopSearch;

    private List<Idphoto> listIdphotos;
    private IdphotoAdapter idphotoAdapter;

    private DaoManager daoManager;

    private OpenFileView openFileView;

    /**
     * Pixel value set in initDatas as status bar height plus 100dp; the pinned search bar appears
     * once the estimated scroll passes half of it.
     */
    private int topHeight;

    /**
     * 1 opens the camera and 2 opens the gallery in goPictureSelector; the OpenFileView callbacks
     * set it.
     */
    private int chooseType=1;
    private PermissionView permissionView;


    private CompressFileEngine compressFileEngine;
    private ImageEngine imageEngine;
    private UriToFileTransformEngine uriToFileTransformEngine;

    private PictureSelectorStyle selectorStyle;

    //相册
    private static final int PHOTO_CODE=20001;
    //获取证件照数据
    private static final int IDPHOTO_LISTS=20002;

    /**
     * Gallery picks parsed in onActivityResult for PHOTO_CODE, then consumed by setAlbumPhoto.
     */
    private List<LocalMedia> selectList=new ArrayList<>();
    /**
     * Staging file whose name is built once in setPhotoPath; every picked or captured image is
     * copied here before goHandlePhoto moves it on.
     */
    private String albumPath;

    private MeOnResultCallbackListener meOnResultCallbackListener;

    /**
     * Only the crop entry sets this to 1, and goHandlePhoto builds the crop editor intent only for
     * 1.
     */
    private int photoType=0;

    private IdphotoListsBean idphotoListsBean;

    /**
     * Last message posted from onSuccess; a new Message is created for each response.
     */
    private Message msg;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        lvIdphotos=view.findViewById(R.id.lvIdphotos);

        headerView=LayoutInflater.from(getActivity()).inflate(R.layout.home_header_view,null);
        viewStatus=headerView.findViewById(R.id.viewStatus);
        tvTitle=headerView.findViewById(R.id.tvTitle);
        llYiChoose=headerView.findViewById(R.id.llYiChoose);
        tvErChoose=headerView.findViewById(R.id.tvErChoose);
        tvCrop=headerView.findViewById(R.id.tvCrop);
        tvRecommendTitle=headerView.findViewById(R.id.tvRecommendTitle);
        tvHomeMore=headerView.findViewById(R.id.tvHomeMore);
        rlSearch=headerView.findViewById(R.id.rlSearch);

        viewTopStatus=view.findViewById(R.id.viewTopStatus);
        rlTopSearchContainer=view.findViewById(R.id.rlTopSearchContainer);
        rlTopSearch=view.findViewById(R.id.rlTopSearch);


        lvIdphotos.addHeaderView(headerView);

        permissionView=new PermissionView(getActivity());

        openFileView=new OpenFileView(getActivity());
    }

    @Override
    public void initDatas() {
        // The adapter is given the same list object, so later loads change listIdphotos in place
        // and call notifyDataSetChanged instead of replacing the list.
        daoManager=DaoManager.getInstance(getActivity());
        listIdphotos=new ArrayList<>();
        idphotoAdapter=new IdphotoAdapter(listIdphotos);
        lvIdphotos.setAdapter(idphotoAdapter);

        setStautsHeight(viewStatus);
        setStautsHeight(viewTopStatus);

        // Example: a 72px status bar plus 100dp at density 3 (300px) gives 372, so the pinned bar
        // shows past 186px of scroll.
        topHeight= XPopupUtils.getStatusBarHeight()+(int) DisplayUtils.dp2px(getActivity(),100);

        imageEngine = GlideEngine.createGlideEngine();
        compressFileEngine = new ImageFileCompressEngine();
        uriToFileTransformEngine = new MeSandboxFileEngine();
        meOnResultCallbackListener=new MeOnResultCallbackListener();
        intPicture();
    }

    private void intPicture(){
        // Registers this fragment with the picture library, which then gets its context and engine
        // from getAppContext and getPictureSelectorEngine.
        PictureAppMaster.getInstance().setApp(this);
        selectorStyle= PictureSelectorStyleConfig.getPictureSelectorStyle(getActivity());
    }

    /**
     * Bound to the looper of the thread that builds the fragment, so response handling in
     * setIdphotoLists runs there and not in the network callback.
     */
    private  Handler handler=new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message message) {
            if(message.what== IDPHOTO_LISTS){
                idphotoListsBean=(IdphotoListsBean)message.obj;
                // Only a state code of 0 with non-null data is stored; any other response is
                // dropped and the cached rows stay on screen.
                if(idphotoListsBean!=null && idphotoListsBean.getStateCode()==0 && idphotoListsBean.getData()!=null ){
                    setIdphotoLists();
                }
            }
        }
    };

    private void setStautsHeight(View view) {
        // Sizes the spacer to the status bar height so the content below starts under the status
        // bar.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XPopupUtils.getStatusBarHeight()));
    }

    /**
     * 获取证件照数据
     */
    private void getIdphotos(){
        List<Idphoto> idphotos=daoManager.getIdphotoLists(true,null);
        // A null or empty query returns early and keeps the rows already shown rather than
        // clearing them.
        if(idphotos==null || idphotos.size()==0){
            return;
        }
        listIdphotos.clear();
        listIdphotos.addAll(idphotos);
        idphotoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg=new Message();
        // For any other body type, what stays 0, so the handler ignores the message.
        if(response.body() instanceof IdphotoListsBean){
            msg.what= IDPHOTO_LISTS;
        }
        msg.obj=response.body();
        handler.sendMessage(msg);
    }

    /**
     * 保存证件照数据到本地
     */
    private void setIdphotoLists(){
        // Saves first and then re-reads, so the list shows what the DAO holds, not the raw
        // response.
        daoManager.setIdphotoData(idphotoListsBean.getData());
        getIdphotos();
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvTitle);
        setFakeBoldText(tvRecommendTitle);
        // The paths are prepared before any photo can be picked, and the cached rows are shown
        // before the request so its loading mode can depend on them.
        setPhotoPath();
        getIdphotos();
        getIdphotoLists();
    }

    private void setPhotoPath(){
        albumPath= BaseApplication.AppPath+"/album/";
        if(!FileUtils.isFolderExist(albumPath)){
            FileUtils.makeFolders(albumPath);
        }
        // The timestamp is taken once here, so all later staging copies reuse this one file name.
        albumPath+="IMG_"+ DateUtils.getCurrentTime()+".jpeg";
        //原图文件夹
        PathConfig.photoPath=BaseApplication.AppPath+"/photo/original/";
        if(!FileUtils.isFolderExist(PathConfig.photoPath)){
            FileUtils.makeFolders(PathConfig.photoPath);
        }
    }

    @Override
    public void setListener() {
        rlSearch.setOnClickListener(this);
        rlTopSearch.setOnClickListener(this);
        tvHomeMore.setOnClickListener(this);
        llYiChoose.setOnClickListener(this);
        tvErChoose.setOnClickListener(this);
        tvCrop.setOnClickListener(this);

        idphotoAdapter.setOnItemClickListent(this);


        lvIdphotos.setOnItemClickListener(this);

        lvIdphotos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips updates while the list has no children yet, when getScrollY would report
                // 0.
                if(absListView.getChildAt(0)!=null){
                    if(getScrollY()>topHeight/2){
                        rlTopSearchContainer.setVisibility(View.VISIBLE);
                    }else{
                        rlTopSearchContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Estimates scroll as rows above times the first child's height, minus its top. Example: first
     * visible position 2, height 300, top -50 gives 50 + 600 = 650.
     */
    public int getScrollY() {
        View c = lvIdphotos.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = lvIdphotos.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight() ;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlSearch:
            case R.id.rlTopSearch:
                Jump(SearchActivity.class);
                break;
            case R.id.tvHomeMore://跳转到证件照列表页面
                Jump(IdphotoListsActivity.class);
                break;
            case R.id.llYiChoose:
                // Each shortcut stays inert until at least one template has loaded.
                if(listIdphotos==null || listIdphotos.size()==0){
                    return;
                }
                intent=new Intent(getActivity(), IdphotoDetailsActivity.class);
                // The shortcuts open the details screen with fixed ids 1 and 2 instead of a row
                // taken from the list.
                intent.putExtra("id",1L);
                Jump(intent);
                break;
            case R.id.tvErChoose:
                if(listIdphotos==null || listIdphotos.size()==0){
                    return;
                }
                intent=new Intent(getActivity(), IdphotoDetailsActivity.class);
                intent.putExtra("id",2L);
                Jump(intent);
                break;
            case R.id.tvCrop:
                //选择照片
                if(listIdphotos==null || listIdphotos.size()==0){
                    return;
                }
                // Marks the flow as a crop so goHandlePhoto opens the crop editor when the photo
                // arrives.
                photoType=1;
                goSelectPicture(OpenFileView.CUSTOMER_PIC);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Adapter positions index listIdphotos directly, unlike the ListView callback below.
        if(position>listIdphotos.size()){
            return;
        }
        intent=new Intent(getActivity(), IdphotoDetailsActivity.class);
        intent.putExtra("id",listIdphotos.get(position).getId());
        Jump(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header view added in initViews, so list rows start at 1 here.
        if(i!=0){
            if(i>listIdphotos.size()){
                return;
            }
        }

    }


    private void goSelectPicture(int type){
        openFileView.setType(type);
        openFileView.setOnOPenFileListener(new OpenFileView.OnOpenFileListener() {
            @Override
            public void onTakePhoto(int type) {
                // Type 2 asks for the camera permission and type 1 for storage; chooseType records
                // which selector to open afterwards.
                showPermission(2);
                chooseType=1;
            }

            @Override
            public void onSelectPhoto(int type) {
                showPermission(1);
                chooseType=2;
            }
        });
        new XPopup.Builder(getActivity())
                .dismissOnBackPressed(false) //按退off
                .dismissOnTouchOutside(true)//触摸外面
                .asCustom(openFileView).show();
    }

    /**
     * 权限判断
     * @param type
     */
    private void showPermission(int type){
        //申请文件读写权限

        String[] permisisons;
        // On Android 13 and later READ_MEDIA_IMAGES is added to the storage permissions.
        if (SdkVersionUtils.isTIRAMISU()) {
            permisisons=new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_MEDIA_IMAGES","android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            permisisons=new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};
        }
        // The stored flag records that the user accepted the explanation dialog once; after that
        // the system request is launched without showing it again.
        boolean isPermission=SharedUtils.getPermission(getActivity(),type==1?"file":"camera");
        if(isPermission){
            launchPermissions(type==1?permisisons: new String[]{"android.permission.CAMERA"});
        }else{

            // The dialog shows a title, an icon, a permission name and the reason, each chosen
            // from type 1 (storage) or otherwise camera.
            permissionView.setData("获取权限提醒",type==1? R.mipmap.icon_permission_file:R.mipmap.icon_permission_camera,type==1?"存储权限":"相机权限",type==1?"在选择相册时需要用到存储空间":"在拍照时需要用到相机功能");
            permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
                @Override
                public void onAgreeYes() {
                    // The flag is saved before launching, so a later call skips this dialog even
                    // if the system request is then denied.
                    SharedUtils.setPermission(getActivity(),type==1?"file":"camera",true);
                    launchPermissions(type==1? permisisons:new String[]{"android.permission.CAMERA"});
                }
                @Override
                public void onAgressNo() {

                }
            });

            new XPopup.Builder(getActivity())
                    .dismissOnBackPressed(false) //按退off
                    .dismissOnTouchOutside(true)//触摸外面
                    .asCustom(permissionView).show();
        }
    }

    /**
     * The camera builder is created from the activity and sets no image engine or style; the
     * gallery builder is created from this fragment and ends in forResult(PHOTO_CODE).
     */
    private void goPictureSelector(int RequestCode){
        // Camera results come back through meOnResultCallbackListener. Gallery results come back
        // through onActivityResult with request code PHOTO_CODE.
        if(chooseType==1){
            //调用相机
            PictureSelector.create(getActivity())
                    .openCamera(SelectMimeType.ofImage())
                    .setCompressEngine(compressFileEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .setPermissionDeniedListener(this)
                    .forResult(meOnResultCallbackListener);
        }else{
            // A single-image gallery: the minimum and maximum are both 1, one pick returns at
            // once, there is no camera tile, and GIFs are excluded.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectorUIStyle(selectorStyle)
                    .setImageEngine(imageEngine)
                    .setCompressEngine(compressFileEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .setPermissionDeniedListener(this)
                    .isPageSyncAlbumCount(true)
                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                    .isDisplayTimeAxis(true)
                    .isPageStrategy(true)
                    .isDisplayCamera(false)
                    .isFastSlidingSelect(true)
                    .isPreviewFullScreenMode(true)
                    .isPreviewZoomEffect(true)
                    .isPreviewImage(true)
                    .isDirectReturnSingle(true)
                    .setMaxVideoSelectNum(1)
                    .setMaxSelectNum(1)
                    .setMinSelectNum(1)
                    .isGif(false)
                    .forResult(PHOTO_CODE);
        }
    }

    @Override
    protected void onPermission(Boolean isEnable) {
        // Opens the selector only when permission was granted; the base handling runs in both
        // cases.
        if(isEnable){
            goPictureSelector(1);
        }
        super.onPermission(isEnable);
    }

    @Override
    public Context getAppContext() {
        return getActivity();
    }


    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // Returns a new engine instance on each call.
        return new PictureSelectorEngineImp();
    }

    @Override
    public void ResumeDatas() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==PHOTO_CODE){
                selectList= PictureSelector.obtainSelectorList(data);
                setAlbumPhoto();
            }else{
                // Any other request code copies the first item's compressed file, when it has one,
                // into albumPath.
                List<LocalMedia> list=PictureSelector.obtainSelectorList(data);
                if(list!=null && list.size()>0){
                    String compressfile=list.get(0).getCompressPath();

                    if (!StringUtils.isEmpty(compressfile)) {
                        FileUtils.copyFile( compressfile,albumPath);
                    }
                }
                // Runs even if nothing was copied; goHandlePhoto then finds no file and shows the
                // damaged-photo toast.
                goHandlePhoto(albumPath);
            }

        }
    }

    /**
     * 获取文件路径
     */
    private class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        /**
         * For each item the path is chosen in this order: compressed, then sandbox, then original;
         * an item with none of these is skipped.
         */
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if(result!=null && result.size()>0){
                for (LocalMedia localMedia : result) {
                    String path="";
                    if(localMedia!=null){
                        if(!TextUtils.isEmpty(localMedia.getCompressPath())){
                            path=localMedia.getCompressPath();
                        }else if(!TextUtils.isEmpty(localMedia.getSandboxPath())){
                            path=localMedia.getSandboxPath();
                        }else if(!TextUtils.isEmpty(localMedia.getPath())){
                            path=localMedia.getPath();
                        }
                    }

                    if(!TextUtils.isEmpty(path)){
                        if (!StringUtils.isEmpty(path)) {
                            FileUtils.copyFile( path,albumPath);
                        }
                        // Each item overwrites the same albumPath and is handed to goHandlePhoto
                        // at once, before the next item is copied.
                        goHandlePhoto(albumPath);
                    }
                }
            }
        }
        @Override
        public void onCancel() {

        }
    }

    private void setAlbumPhoto(){
        // Removes any earlier staging file so a failed copy cannot resend an old photo.
        if(FileUtils.isFileExist(albumPath)){
            FileUtils.deleteFile(albumPath);
        }
        if(selectList!=null && selectList.size()>0){
            for (LocalMedia localMedia : selectList) {
                String path=localMedia.getPath();
                if(!StringUtils.isEmpty(path)){
                    // Content URIs are resolved to a file path first, and an empty result skips
                    // the copy.
                    if (path.startsWith("content://")) {
                        path = UriUtils.getFileAbsolutePath(getActivity(), Uri.parse(path));
                    }
                    if(!StringUtils.isEmpty(path)){
                        FileUtils.copyFile( path,albumPath);
                    }
                }
            }
        }
        // All picks copy into the one albumPath, so with several only the last would remain; the
        // selector allows one.
        goHandlePhoto(albumPath);
    }

    /**
     * 请求网络，获取证件照信息
     */
    private void getIdphotoLists(){
        // The loading mode is NOLOAD when cached rows are already shown and SUBMITLOAD when the list
        // is still empty.
        sendParams(apiAskService.idphotoLists(),listIdphotos.size()>0?LoadingConfig.NOLOAD:LoadingConfig.SUBMITLOAD);
    }


    private void goHandlePhoto(String path){
        // A missing or empty path, or a file that does not exist, stops the flow with a
        // damaged-photo toast.
        if(StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)){
            ToastUtils.show(getActivity(),"照片已损坏！");
            return;
        }
        // The final copy gets a fresh timestamped name in the original-photo folder.
        String filePath=PathConfig.photoPath+"IMG_"+DateUtils.getCurrentTime()+".jpeg";
        // The staging file is deleted only after a successful copy; if the copy fails, it stays in
        // place.
        if(FileUtils.copyFile(path,filePath)){
            FileUtils.deleteFile(path);
        }
        if(photoType==1){
            intent=new Intent(getActivity(), IdphotoCropEditActivity.class);
        }
        // The destination path goes to the next screen under the key photoPath.
        if(intent!=null){
            intent.putExtra("photoPath",filePath);
            Jump(intent);
        }
    }

    @Override
    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
        // Labels the first denied permission as camera, audio recording or video, and otherwise as
        // file read/write; the array must hold at least one entry.
        goAuthPermission( TextUtils.equals(permissionArray[0],PermissionConfig.CAMERA[0]) ? "相机权限" :
                TextUtils.equals(permissionArray[0], android.Manifest.permission.RECORD_AUDIO) ? "录音权限" :
                        TextUtils.equals(permissionArray[0], android.Manifest.permission.READ_MEDIA_VIDEO) ? "录频权限" :
                                "文件读写权限");
    }

    @Override
    protected void goAuthPermission(String permissionStr) {
        // An empty label shows nothing.
        if(TextUtils.isEmpty(permissionStr)){
            return;
        }
        new XPopup.Builder(getActivity())
                .asConfirm("授权提醒", "授权失败，请授予" + permissionStr, "取消", "前往授权", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        //直接跳转到对应的权限界面
                        intent = new Intent();
                        // Opens the system app-details screen for this package, where the user can
                        // grant the permission by hand.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        Jump(intent);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }
}
