/*
 * Hosts an online customer-service web page in a WebView and connects it to native features.
 * initDatas gathers user, source and product details into query strings. setDatas then asks the
 * server whether agents are online, and the handler loads either the main service page or an
 * alternate weixin-based page; the main page also loads if no answer arrives within 1.5 seconds.
 * The WebViewClient filters link clicks, handing app-scheme links to other apps and offering
 * document downloads into docBasePath. File inputs in the page pass through onShowFileChooser, a
 * source popup, a permission check and a picker, and the handlers along that path answer the
 * stored uploadValueCallback with URIs or with null.
 */
package com.telririx.first.idphoto.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PictureSelectorStyleConfig;
import com.telririx.first.idphoto.data.CustomerGoodsData;
import com.telririx.first.idphoto.engine.GlideEngine;
import com.telririx.first.idphoto.engine.ImageFileCompressEngine;
import com.telririx.first.idphoto.engine.MeSandboxFileEngine;
import com.telririx.first.idphoto.view.AndroidBug5497Workaround;
import com.telririx.first.idphoto.view.OpenFileView;
import com.telririx.first.idphoto.view.PermissionView;
import com.telririx.lib.bean.QiyuCustomerOnlineBean;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.EncodingUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * @Description: 我的客服
 */
public class CustomerOnlineActivity extends IdphotoBaseActivity implements OpenFileView.OnOpenFileListener, OnPermissionDeniedListener {


    /**
     * Carries each response body from onSuccess to the handler; onSuccess replaces it with a new
     * Message on every successful response.
     */
    private Message msg;
    private WebView webCustomer;
    private ProgressBar progress;
    private OpenFileView openFileView;
    private PermissionView permissionView;
    /**
     * The page's pending file-chooser callback. onShowFileChooser stores it, and
     * onUplaodReceiveValue answers it with the chosen URIs or with null.
     */
    private ValueCallback uploadValueCallback;
    /**
     * isPicture marks that a source was chosen in the file popup, and isPermission that a button
     * was pressed in the permission popup. Each dismiss handler reads its flag to decide whether
     * to answer the upload with null, then clears the flag.
     */
    private boolean isPicture = false, isPermission = false;

    private String nickname = "";//昵称
    private String uid = "";//用户id
    private String avatarUrl = "";//头像
    private String source = "";//发起会话的来源页面标题
    private String sourceUrl = "";//发起会话的来源页面URL
    /**
     * Stays empty, but is still appended as the staffid query parameter of the service URL.
     */
    private String staffid = "";
    /**
     * About-app link carrying app and ICP details as JSON. It is the default sourceUrl, and it is
     * the sourceUrl parameter of the service URL when no user rows exist.
     */
    private String sUrl = "";
    /**
     * Set to 1 when the caller supplied goodsData and to 0 when defaults were built; sent as the
     * send parameter.
     */
    private int send = 0;
    /**
     * Download folder for documents. downDoc writes here, and isInDocBase keeps download targets
     * inside it.
     */
    private String docBasePath = BaseApplication.AppPath + "/doc/";
    /**
     * Alternate page that the handler loads when the online check reports no agent available.
     */
    private String wxUrl;

    private MeOnResultCallbackListener meOnResultCallbackListener;
    private PictureSelectorStyle selectorStyle;
    private ImageEngine imageEngine;
    private CompressFileEngine compressFileEngine;
    private UriToFileTransformEngine uriToFileTransformEngine;
    private CustomerGoodsData goodsData;
    private List<UseBean> listUses;
    /**
     * Serialized with Gson into sUrl, under the keys iconUrl, name, desc and version.
     */
    private Map<String, String> appInfo;
    private QiyuCustomerOnlineBean qiyuCustomerOnlineBean;
    /**
     * Main service page URL, built in initDatas and loaded by the handler when agents are judged
     * online.
     */
    private String url;

    /**
     * requestCode is set to 1002 only by the document picker, so onActivityResult acts only on
     * that flow. mimeType is 1 for camera and 2 for gallery or file access, and it decides which
     * permission showPermission checks. Both start at -1.
     */
    private int requestCode = -1, mimeType = -1;
    /**
     * Message code for the online-check result, also used for its 1.5 s fallback message.
     */
    private static final int CUSTOMERONLINE = 20001;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_customer_online);
    }

    @Override
    public void initViews() {
        // Views are bound here and must exist before initDatas configures webCustomer. Both popups
        // are built once and reused for each upload.
        super.initViews();
        webCustomer = findViewById(R.id.webCustomer);
        progress = findViewById(R.id.progress);
        openFileView = new OpenFileView(this);
        permissionView = new PermissionView(this);
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    public void initDatas() {
        // Order matters here. The WebView is configured before anything loads, user fields are
        // filled before setUseInfo reads nickname, and sUrl and sourceUrl are set before the
        // default goodsData copies sourceUrl.
        setTitle(getString(R.string.my_customer));
        source = getIntent().getStringExtra("source");
        sourceUrl = getIntent().getStringExtra("sourceUrl");
        goodsData = (CustomerGoodsData) getIntent().getSerializableExtra("goodsData");
        setWebViewParams();
        setLoginUser();

        listUses = new ArrayList<>();
        if (UserContact.userBean != null) {
            nickname = UserContact.userBean.getNickname();
            uid = UserContact.userBean.getUnionid();
            // Falls back to an empty avatar when user info or its image URL is missing; an empty
            // value is later sent as a blank parameter.
            avatarUrl = (UserContact.userBean.getUserInfo() != null && !TextUtils.isEmpty(UserContact.userBean.getUserInfo().getImgUrl())) ? UserContact.userBean.getUserInfo().getImgUrl() : "";
            setUseInfo();
        } else {
            // Without a logged-in user, the id from SharedUtils.getPhotoID is sent as uid and no
            // user rows are built.
            uid = SharedUtils.getPhotoID(this);
        }
        if (TextUtils.isEmpty(source)) {
            // With no source passed in, the source becomes the app name followed by -VO.
            source = getString(R.string.app_name) + "-VO";
        }
        appInfo = new HashMap<>();
        appInfo.put("iconUrl", SharedUtils.getAppLogoUrl(this));
        appInfo.put("name", getString(R.string.app_name));
        appInfo.put("desc", "证件照专业制作助手");
        appInfo.put("version", "v " + UserContact.appVer);
        Map<String, String> icpInfo = new HashMap<>();
        icpInfo.put("icp", SharedUtils.getIcp(this));
        // Both maps are turned into Gson JSON strings and joined straight into this query.
        sUrl = "http://m.comm.vendor-site.example/m/about-app.html?appInfo=" + new Gson().toJson(appInfo) + "&icpInfo=" + new Gson().toJson(icpInfo);
        if (TextUtils.isEmpty(sourceUrl)) {//如果没有传递 默认值
            sourceUrl = sUrl;
        }
        // A caller-supplied goodsData is sent unchanged with send=1. Otherwise a default card
        // describing the app and linking to sourceUrl is built, with send=0.
        if (goodsData == null) {//如果没有传递 默认值
            goodsData = new CustomerGoodsData();
            goodsData.setSendByUser(0);
            goodsData.setActionText("发送咨询");
            goodsData.setActionTextColor("#fd3456");
            goodsData.setTitle(getString(R.string.app_name));
            goodsData.setDesc("v " + UserContact.appVer);
            goodsData.setPicture(SharedUtils.getAppLogoUrl(this));
            goodsData.setNote("查看");
            goodsData.setUrl(sourceUrl);
            send = 0;
        } else {
            send = 1;
        }

        // Nickname, avatar, source, the sourceUrl parameter and the goodsData JSON are
        // URL-encoded, while uid, staffid and send are appended raw. The sourceUrl parameter is
        // not the sourceUrl field. It is the user-info page carrying the listUses JSON when
        // setUseInfo added rows, which happens only for a logged-in user, and sUrl otherwise.
        url = SharedUtils.getCustomerUrl(this) + "?name=" + (TextUtils.isEmpty(nickname) ? "" : EncodingUtils.encodeURIComponent(nickname))
                + "&uid=" + uid + "&avatarUrl=" + (TextUtils.isEmpty(avatarUrl) ? "" : EncodingUtils.encodeURIComponent(avatarUrl))
                + "&source=" + EncodingUtils.encodeURIComponent(source) + "&sourceUrl=" + EncodingUtils.encodeURIComponent(listUses.size() > 0 ? "http://m.comm.vendor-site.example/m/userinfo.html?userInfo=" + new Gson().toJson(listUses) : sUrl) + "&staffid=" + staffid
                + "&goodsData=" + EncodingUtils.encodeURIComponent(new Gson().toJson(goodsData)) + "&send=" + send;
        // The stored weixin customer link is URL-encoded into the curl parameter of the alternate
        // page.
        wxUrl = "http://m.comm.vendor-site.example/m/customer-wx.html?curl=" + EncodingUtils.encodeURIComponent(SharedUtils.getWxCustomerUrl(this));
        // Picker style and engines are built once here and reused by every goPictureSelector call.
        selectorStyle = PictureSelectorStyleConfig.getPictureSelectorStyle(this);
        imageEngine = GlideEngine.createGlideEngine();
        compressFileEngine = new ImageFileCompressEngine();
        uriToFileTransformEngine = new MeSandboxFileEngine();


    }

    @Override
    public void setDatas() {
        // A single result listener is shared by the camera and gallery selections.
        meOnResultCallbackListener = new MeOnResultCallbackListener();
        getCustomerOnline();

    }

    @Override
    public void ResumeDatas() {
        // Each resume resets the stored unread-message count to 0.
        SharedUtils.setUnreadMsgNum(this, 0);
    }

    /**
     * 获取是否在线/或上班时间
     */
    private void getCustomerOnline() {
        // The request result reaches onSuccess and then the handler. The delayed CUSTOMERONLINE
        // message is a fallback: its obj is null, so the online test passes over it and the main
        // page loads. Handling a CUSTOMERONLINE message removes any still queued, so a response
        // that arrives in time cancels the fallback.
        initOtherApi("https://api.vendor-api.example/");
        sendParams(otherApiService.customerOnline(), LoadingConfig.SUBMITLOAD);
        handler.sendEmptyMessageDelayed(CUSTOMERONLINE, 1500);
    }

    /**
     * Gson serialises these rows as key/val pairs for the user-info page. An unbound phone is
     * shown as "未绑定". This is only called when UserContact.userBean is non-null.
     */
    private void setUseInfo() {
        // Rows are appended nickname first, then phone, and Gson writes the array in that order.
        UseBean useBean = new UseBean();
        useBean.setKey("昵称");
        useBean.setVal(nickname);
        listUses.add(useBean);
        UseBean useBean1 = new UseBean();
        useBean1.setKey("手机号");
        useBean1.setVal((UserContact.userBean.getUserBinding() != null && !TextUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())) ? UserContact.userBean.getUserBinding().getMobile() : "未绑定");
        listUses.add(useBean1);
    }

    /**
     * 设置WebView参数
     */
    private void setWebViewParams() {
        // These settings are applied during initDatas, before the handler loads either service
        // URL. File access is enabled only on Android 10 (Q) and later.
        webCustomer.getSettings().setJavaScriptEnabled(true);
        webCustomer.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webCustomer.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webCustomer.getSettings().setDatabaseEnabled(true);
        webCustomer.getSettings().setDomStorageEnabled(true);
        webCustomer.getSettings().setUseWideViewPort(true);
        webCustomer.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webCustomer.getSettings().setAllowFileAccess(true);
        }
        webCustomer.getSettings().setPluginState(WebSettings.PluginState.ON);

        webCustomer.setWebViewClient(new WebViewClient() {

            // The progress bar is shown at each page start and hidden at finish; onProgressChanged
            // fills it in between.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every non-empty URL first goes through goHandleFile, which may offer a download.
                // Only URLs that contain getQiyuPrefix or equal the weixin customer URL fall
                // through to super and load in the WebView. All other links return true and are
                // not loaded here, including unmatched http links and mqqwpa or wxcustomer links
                // after they are handled.
                if (!TextUtils.isEmpty(url)) {
                    goHandleFile(url);
                    if (url.startsWith("weixin://")) {
                        if (ValidateUtils.isWeixinAvilible(CustomerOnlineActivity.this)) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            if (url.startsWith("weixin://biz/ww/kefu/")) {
                                reloadUrl();
                            }
                        } else {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装微信");
                        }
                        return true;
                    } else if (url.startsWith("market://")) {
                        // goToMarket swaps the text package for this app's package name before
                        // opening the store link.
                        goToMarket(url);
                        return true;
                    } else if (url.startsWith("mqqwpa://")) {
                        if (ValidateUtils.isQQClientAvailable(CustomerOnlineActivity.this)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装QQ");
                        }
                    } else if (url.startsWith("wxcustomer://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + SharedUtils.getWxCustomerUrl(CustomerOnlineActivity.this)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装微信");
                        }
                    } else if (url.indexOf(SharedUtils.getQiyuPrefix(CustomerOnlineActivity.this)) > -1 || url.equals(SharedUtils.getWxCustomerUrl(CustomerOnlineActivity.this))) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same routing as the String overload, used by WebView on newer API levels. The
                // URL text is read from the request at each check.
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    goHandleFile(request.getUrl().toString());
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        if (ValidateUtils.isWeixinAvilible(CustomerOnlineActivity.this)) {
                            intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            if (request.getUrl().toString().startsWith("weixin://biz/ww/kefu/")) {
                                reloadUrl();
                            }
                        } else {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装微信");
                        }
                        return true;
                    } else if (request.getUrl().toString().startsWith("market://")) {
                        goToMarket(request.getUrl().toString());
                        return true;
                    } else if (request.getUrl().toString().startsWith("mqqwpa://")) {
                        if (ValidateUtils.isQQClientAvailable(CustomerOnlineActivity.this)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        } else {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装QQ");
                        }
                    } else if (request.getUrl().toString().startsWith("wxcustomer://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + SharedUtils.getWxCustomerUrl(CustomerOnlineActivity.this)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show(CustomerOnlineActivity.this, "未安装微信");
                        }
                    } else if (request.getUrl().toString().indexOf(SharedUtils.getQiyuPrefix(CustomerOnlineActivity.this)) > -1 || request.getUrl().toString().equals(SharedUtils.getWxCustomerUrl(CustomerOnlineActivity.this))) {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }
                return true;
            }
        });

        // Feeds load progress into the bar, routes page file inputs to the native upload flow, and
        // copies page titles into the activity title.
        webCustomer.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress.setProgress(newProgress);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView that the app will answer filePathCallback itself.
                // Each branch either starts a flow that answers later or answers null at once. The
                // callback is stored before any popup opens so that later steps can reach it.
                if (fileChooserParams != null && filePathCallback != null) {
                    Intent intent = fileChooserParams.createIntent();
                    uploadValueCallback = filePathCallback;
                    if (intent.getType().toLowerCase().equals("image/*")) {
                        Log.e("onShowFileChooser: ", "image");
                        goSelectPicture(OpenFileView.CUSTOMER_PIC);//上传图片
                    } else if (intent.getType().toLowerCase().equals("video/*")) {
                        Log.e("onShowFileChooser: ", "image2");
                        goSelectPicture(OpenFileView.CUSTOMER_VIDEO);//上传视频
                    } else if (intent.getType().equals("*/*")) {
                        permissionType = OpenFileView.CUSTOMER_DOC;
                        Log.e("onShowFileChooser: ", "image3");
                        mimeType = 2;
                        showPermission();//所有文件
                    } else {
                        filePathCallback.onReceiveValue(null);
                        Log.e("onShowFileChooser: ", "image4");
                    }
                } else {
                    if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles containing the filtered host fragment are ignored, so the activity keeps
                // its previous title for those pages.
                if (!TextUtils.isEmpty(title) && title.indexOf("vendor-site.") < 0) {
                    setTitle(title);
                }
            }
        });
    }

    /**
     * 刷新链接
     */
    private void reloadUrl() {
        // Steps back one history entry only when there is one; the current page is not reloaded.
        if (webCustomer.canGoBack()) {
            webCustomer.goBack();
        }

    }

    /**
     * 是否跳转下载文件
     *
     * @param url
     */
    private void goHandleFile(final String url) {
        // Detects document links by their extension plus the ?download= marker, then asks for
        // confirmation before downDoc runs. Extensions are tested on the lowercased URL, so .PDF
        // matches too. A .pptx link never matches .ppt because each test uses endsWith.
        if (TextUtils.isEmpty(url)) return;
        String docFormat = "";
        if (url.toLowerCase().endsWith(".ppt")) {
            docFormat = "ppt";
        } else if (url.toLowerCase().endsWith(".pptx")) {
            docFormat = "pptx";
        } else if (url.toLowerCase().endsWith(".doc")) {
            docFormat = "doc";
        } else if (url.toLowerCase().endsWith(".docx")) {
            docFormat = "docx";
        } else if (url.toLowerCase().endsWith(".xls")) {
            docFormat = "xls";
        } else if (url.toLowerCase().endsWith(".xlsx")) {
            docFormat = "xlsx";
        } else if (url.toLowerCase().endsWith(".pdf")) {
            docFormat = "pdf";
        }
        if (!TextUtils.isEmpty(docFormat)) {
            String sUrl = "?download=";
            int len = url.toLowerCase().indexOf(sUrl);
            if (len >= 0) {
                String fileName = url.substring(len + sUrl.length());
                if (!TextUtils.isEmpty(fileName)) {
                    fileName = EncodingUtils.decodeURIComponent(fileName);
                    String finalDocFormat = docFormat;
                    String finalFileName = fileName;
                    // Nothing downloads unless the user confirms; cancelling only closes the
                    // dialog.
                    new XPopup.Builder(this).asConfirm("操作提醒", "确定是否要下载当前文档？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            downDoc(url, finalDocFormat, finalFileName);
                        }
                    }).show();

                }
            }

        }

    }

    /**
     * 下载文件
     *
     * @param url
     * @param docformat
     * @param fileName
     */
    private void downDoc(String url, String docformat, String fileName) {
        // The name already ends with the format, since the link ends with it after the marker
        String filePath = docBasePath + fileName;
        // Names that resolve outside docBasePath, such as ../x.pdf, are rejected with the failure
        // toast before any network work.
        if (!isInDocBase(filePath, docformat)) {
            ToastUtils.show(CustomerOnlineActivity.this, "下载失败，请重试！");
            return;
        }
        // This loading title is cleared by handler message 1002, which is sent 150 ms after
        // completion or error.
        showLoadingTitle("下载中...");
        // Accept-Encoding identity asks the server for an uncompressed response, and the file is
        // written straight to filePath.
        FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setPath(filePath).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {

            }

            @Override
            protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {

            }

            @Override
            protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {

            }

            @Override
            protected void completed(BaseDownloadTask baseDownloadTask) {
                ToastUtils.show(CustomerOnlineActivity.this, "下载完成");
                handler.sendEmptyMessageDelayed(1002, 150);
            }

            @Override
            protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                ToastUtils.show(CustomerOnlineActivity.this, "下载失败，请重试！");
                handler.sendEmptyMessageDelayed(1002, 150);
            }

            @Override
            protected void warn(BaseDownloadTask baseDownloadTask) {

            }
        }).start();
    }

    /**
     * 文件路径是否位于文档目录内
     *
     * @param filePath
     * @param docformat
     */
    private boolean isInDocBase(String filePath, String docformat) {
        // Both paths are made canonical, so .. segments and symlinks are resolved before the
        // comparison. The base is the parent of a dummy file in docBasePath: for docformat pdf,
        // <AppPath>/doc/.pdf has the parent <AppPath>/doc. A separator is appended so that a
        // sibling such as <AppPath>/docs/a.pdf fails the prefix test. An IOException counts as
        // outside.
        try {
            File baseDir = new File(docBasePath + "." + docformat).getCanonicalFile().getParentFile();
            File target = new File(filePath).getCanonicalFile();
            if (baseDir == null) return false;
            String basePath = baseDir.getPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 跳转应用商店
     *
     * @param url
     */
    private void goToMarket(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = null;
            uri = Uri.parse(url.replace("package", getPackageName()));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择文件类型
     *
     * @param type
     */
    private void goSelectPicture(int type) {
        // Sets whether the popup offers photo or video, then shows it. If the popup closes before
        // onTakePhoto or onSelectPhoto has set isPicture, the upload is answered with null. The
        // flag is then reset for the next use.
        openFileView.setType(type);
        new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                if (!isPicture) onUplaodReceiveValue(null);
                isPicture = false;
            }
        }).asCustom(openFileView).show();
    }

    /**
     * 返回上传文件uri
     *
     * @param results
     */
    private void onUplaodReceiveValue(Uri[] results) {
        // Central point where the page's file input is answered. A null callback is skipped, and
        // any exception thrown by the callback is caught and dropped.
        try {
            if (uploadValueCallback != null) {
                uploadValueCallback.onReceiveValue(results);
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setListener() {
        // Routes the popup's camera and gallery choices to onTakePhoto and onSelectPhoto.
        openFileView.setOnOPenFileListener(this);
    }

    @Override
    public void onTakePhoto(int type) {
        // isPicture is set first so that the popup's dismiss handler does not answer null;
        // mimeType 1 selects the camera.
        isPicture = true;
        permissionType = type;
        mimeType = 1;
        showPermission();
    }

    @Override
    public void onSelectPhoto(int type) {
        isPicture = true;
        permissionType = type;
        // mimeType 2 selects the gallery, so storage permission is checked instead of camera
        // permission.
        mimeType = 2;
        showPermission();
    }

    /**
     * 展示权限提醒
     */
    private void showPermission() {
        // In mode 2, both external-storage read and write must be granted; in mode 1, camera must
        // be granted. When they are, onPermission(true) continues at once.
        if ((mimeType == 2 && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) || (mimeType == 1 && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            onPermission(true);
        } else {
            // On TIRAMISU and later, the image and video media read permissions are requested
            // along with the storage ones.
            String[] permissions = SdkVersionUtils.isTIRAMISU() ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // A stored agreement for file or camera skips the explanation popup and requests the
            // system permissions directly.
            if (SharedUtils.getPermission(this, mimeType == 2 ? "file" : "camera")) {
                launchPermissions(mimeType == 2 ? permissions : new String[]{
                        Manifest.permission.CAMERA
                });
            } else {
                // The popup's title, icon and texts follow the mode: storage for 2, camera
                // otherwise.
                permissionView.setData("获取权限提醒", mimeType == 2 ? R.mipmap.icon_permission_file : R.mipmap.icon_permission_camera, mimeType == 2 ? "存储权限" : "相机权限", mimeType == 2 ? "在选择相册时需要用到存储空间" : "在拍照时需要用到相机功能");
                permissionView.setOnPermissionListener(new PermissionView.OnPermissionListener() {
                    @Override
                    public void onAgreeYes() {
                        // Both buttons set isPermission so that the dismiss handler below does not
                        // answer a second time. Agreeing also stores the choice, so later requests
                        // skip this popup.
                        isPermission = true;
                        SharedUtils.setPermission(CustomerOnlineActivity.this, mimeType == 2 ? "file" : "camera", true);
                        launchPermissions(mimeType == 2 ? permissions : new String[]{
                                Manifest.permission.CAMERA
                        });
                    }

                    @Override
                    public void onAgressNo() {
                        isPermission = true;
                        onUplaodReceiveValue(null);
                    }
                });
                // Back press cannot close this popup, but an outside touch can. That path leaves
                // isPermission false and answers the upload with null.
                new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (!isPermission) onUplaodReceiveValue(null);
                        isPermission = false;
                    }
                }).dismissOnBackPressed(false).dismissOnTouchOutside(true).asCustom(permissionView).show();
            }

        }
    }

    /**
     * Routing rule: permissionType CUSTOMER_DOC with mimeType 2 opens the system document picker.
     * CUSTOMER_PIC and CUSTOMER_VIDEO go to the picture selector. Denial always answers the
     * upload with null.
     */
    @Override
    protected void onPermission(Boolean isGranted) {
        super.onPermission(isGranted);
        Log.e("onPermission: ", "1");
        if (isGranted) {
            if (permissionType == OpenFileView.CUSTOMER_DOC) {//文件
                if (mimeType == 2) {
                    requestCode = 1002;
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    launch(intent);
                } else {
                    onUplaodReceiveValue(null);
                }
            } else {//图片
                // Photo and video types carry mimeType on to goPictureSelector, which picks camera
                // or gallery from it.
                goPictureSelector(permissionType, mimeType);
            }
        } else {
            onUplaodReceiveValue(null);
        }
    }


    /**
     * 选择文件
     *
     * @param type
     */
    private void goPictureSelector(int type, int source_mimeType) {
        // mimeType 1 opens the camera directly, and any other value opens the gallery in
        // single-select mode that returns on the first pick. Both use the same compress and
        // sandbox engines and the same result listener. CUSTOMER_PIC selects images and any other
        // type selects video; the gallery excludes GIFs.
        Log.e("goPictureSelector: ", String.valueOf(source_mimeType));
        if (source_mimeType == 1) {
            PictureSelector.create(this).openCamera(type == OpenFileView.CUSTOMER_PIC ? SelectMimeType.ofImage() : SelectMimeType.ofVideo()).setCompressEngine(compressFileEngine).setSandboxFileEngine(uriToFileTransformEngine).setPermissionDeniedListener(this).forResult(meOnResultCallbackListener);
        } else {
            PictureSelector.create(this).openGallery(type == OpenFileView.CUSTOMER_PIC ? SelectMimeType.ofImage() : SelectMimeType.ofVideo())
                    .setSelectorUIStyle(selectorStyle).setImageEngine(imageEngine)
                    .setCompressEngine(compressFileEngine) // 压缩引擎
                    .setSandboxFileEngine(uriToFileTransformEngine) // 沙盒文件转换引擎
                    .setPermissionDeniedListener(this)
                    .isPageSyncAlbumCount(true).setSelectionMode(SelectModeConfig.SINGLE).isDisplayTimeAxis(true).isPageStrategy(true).isDisplayCamera(true).isFastSlidingSelect(true).isPreviewFullScreenMode(true).isPreviewZoomEffect(true).isPreviewImage(true)
                    .isDirectReturnSingle(true)
                    .isGif(false).forResult(meOnResultCallbackListener);
        }
    }

    /**
     * Only a QiyuCustomerOnlineBean body gets what = CUSTOMERONLINE. Other bodies are posted with
     * what 0, which the handler ignores.
     */
    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        if (response.body() != null) {
            msg = new Message();
            if (response.body() instanceof QiyuCustomerOnlineBean) {
                msg.what = CUSTOMERONLINE;
            }
            msg.obj = response.body();
            handler.sendMessage(msg);
        }
    }

    /**
     * Only the first denied permission sets the label passed to goAuthPermission. Camera, audio
     * recording and video media each get their own label, and anything else falls back to file
     * read/write. The upload is then answered with null.
     */
    @Override
    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
        String permissionName = "文件读写权限";
        if (TextUtils.equals(permissionArray[0], PermissionConfig.CAMERA[0])) {
            permissionName = "相机权限";
        } else if (TextUtils.equals(permissionArray[0], Manifest.permission.RECORD_AUDIO)) {
            permissionName = "录音权限";
        } else if (TextUtils.equals(permissionArray[0], Manifest.permission.READ_MEDIA_VIDEO)) {
            permissionName = "录频权限";
        }
        goAuthPermission(permissionName);
        onUplaodReceiveValue(null);
    }

    /**
     * Results are acted on only when requestCode is 1002. An OK result with data passes the single
     * picked URI to the page. An OK result without data adds an error toast, and a cancel or any
     * exception while reading the data answers null.
     */
    @Override
    protected void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            //打开文件
            if (result.getData() != null) {
                try {
                    if (requestCode == 1002) {
                        Uri[] results = new Uri[]{(result.getData().getData())};
                        onUplaodReceiveValue(results);
                    }
                } catch (Exception e) {
                    if (requestCode == 1002) onUplaodReceiveValue(null);
                }
            } else {
                if (requestCode == 1002) {
                    onUplaodReceiveValue(null);
                    ToastUtils.show(this, "选择文件错误！");
                }
            }
        } else {
            if (requestCode == 1002) onUplaodReceiveValue(null);
        }
    }

    /**
     * Runs on the looper of the thread that builds the activity. Message 1002 closes the loading
     * title, and CUSTOMERONLINE chooses which page to load.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    titleDisMiss();
                    break;
                case CUSTOMERONLINE:
                    // Removing queued CUSTOMERONLINE messages lets a timely response cancel the
                    // 1.5 s fallback; message 1002 then closes the loading title.
                    removeMessages(CUSTOMERONLINE);
                    sendEmptyMessage(1002);
                    qiyuCustomerOnlineBean = (QiyuCustomerOnlineBean) msg.obj;
                    boolean isOnLine = true;
                    try {
                        // Agents count as offline only when stateCode is 0, data exists, the data
                        // code is 200 or its message is success, and the list is empty or its
                        // first status is not 1. Example: stateCode 0, code 200 and first status 1
                        // stays online and loads url; status 2 loads wxUrl. A null bean, as from
                        // the fallback, stays online. An exception, such as a null message with a
                        // code other than 200, counts as offline.
                        if (qiyuCustomerOnlineBean != null && qiyuCustomerOnlineBean.getStateCode() == 0 && qiyuCustomerOnlineBean.getData() != null
                                && ((qiyuCustomerOnlineBean.getData().getCode() == 200 || qiyuCustomerOnlineBean.getData().getMessage().toLowerCase().equals("success")) && (qiyuCustomerOnlineBean.getData().getList() == null || qiyuCustomerOnlineBean.getData().getList().size() == 0 || qiyuCustomerOnlineBean.getData().getList().get(0).getStatus() != 1))) {
                            isOnLine = false;
                        }
                    } catch (Exception e) {
                        isOnLine = false;
                    }
                    if (isOnLine) {
                        webCustomer.loadUrl(url);
                    } else {
                        webCustomer.loadUrl(wxUrl);//企微客服
                    }
                    break;
            }
        }
    };


    private class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (result != null && result.size() > 0) {
                boolean isOne = false;
                for (LocalMedia localMedia : result) {
                    String sUrl = "";
                    if (localMedia != null) {
                        if (!TextUtils.isEmpty(localMedia.getCompressPath())) {//压缩图
                            sUrl = localMedia.getCompressPath();
                        } else if (!TextUtils.isEmpty(localMedia.getSandboxPath())) {//沙盒
                            sUrl = localMedia.getSandboxPath();
                        } else if (!TextUtils.isEmpty(localMedia.getPath())) {//原图
                            sUrl = localMedia.getPath();
                        }
                    }
                    if (!TextUtils.isEmpty(sUrl)) {
                        isOne = true;
                        Uri[] results = new Uri[]{sUrl.toLowerCase().startsWith("content://") ? Uri.parse(sUrl) : Uri.fromFile(new File(sUrl))};
                        CustomerOnlineActivity.this.onUplaodReceiveValue(results);
                    }
                }
                if (!isOne) CustomerOnlineActivity.this.onUplaodReceiveValue(null);
            } else {
                CustomerOnlineActivity.this.onUplaodReceiveValue(null);
                ToastUtils.show(CustomerOnlineActivity.this, "选择文件错误！");
            }
        }

        @Override
        public void onCancel() {
            // Cancelling the picker answers the page's file input with null.
            CustomerOnlineActivity.this.onUplaodReceiveValue(null);
        }
    }

    /**
     * Non-static inner row type, filled only through its setters by setUseInfo and serialized as
     * part of listUses.
     */
    private class UseBean {
        private String key;
        private String val;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }
}
