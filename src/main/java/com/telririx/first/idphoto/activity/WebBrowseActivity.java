/*
 * Shows a web page whose address and optional title arrive as the "url" and "title" intent extras.
 * initDatas reads the extras, sets the title, configures the WebView through setWebViewParams and
 * only then loads the address, so the callbacks are already in place for the first page. A
 * WebViewClient shows the progress bar from page start to page finish and takes links under the
 * wpa.qq.com prefix out of the WebView to open a chat in an installed client. A WebChromeClient
 * feeds the load percentage to the bar and uses the page's own title when no title extra was
 * passed in.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.telririx.first.idphoto.R;
import com.telririx.lib.utils.ValidateUtils;

/**
 * 浏览页面，依据传入参数加载内容
 *
 */
public class WebBrowseActivity extends IdphotoBaseActivity {
    /**
     * 网页浏览控件
     */
    private WebView webBrowse;
    /**
     * 进度条，加载网页时显示进度
     */
    private ProgressBar pbCash;

    /**
     * Number put into the chat link; it is replaced by the text after "uin=" when a clicked link
     * carries one, and kept as it is otherwise.
     */
    private String onlineQQ = "123456789";

    private String url;
    /**
     * Title from the intent; while it is empty, onReceivedTitle lets the page's own title become
     * the screen title.
     */
    private String title;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void initViews() {
        super.initViews();
        webBrowse = (WebView) findViewById(R.id.webBrowse);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        // An empty or missing extra leaves the current title in place; a missing url leaves the
        // WebView blank.
        if (!StringUtils.isEmpty(title))
            setTitle(title);
        // Settings and clients are applied before loadUrl so the first page already runs with
        // JavaScript and DOM storage on and already drives the progress bar.
        setWebViewParams();
        if (!StringUtils.isEmpty(url))
            webBrowse.loadUrl(url);
    }

    private void setWebViewParams() {
        webBrowse.getSettings().setJavaScriptEnabled(true);//是否支持JS脚本,true:支持，false:否
        webBrowse.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());//设置缓存路径

        webBrowse.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//启用或禁用加载缓存资源，以便使缓存按其资源的HTTP标头指示的要求正常操作
        //LOAD_DEFAULT WebView默认的行为，即缓存可用或由缓存标头指定过期，则使用缓存，否则从网络重新加载;
        //LOAD_CACHE_ELSE_NETWORK 无论缓存的到期时间如何，使用缓存，如果没有缓存可用，则从网络加载
        //LOAD_CACHE_ONLY 不要从网络加载，仅使用缓存
        //LOAD_NO_CACHE 不要使用缓存，只从网络加载
        webBrowse.getSettings().setDatabaseEnabled(true);//启用数据库存储API
        webBrowse.getSettings().setDomStorageEnabled(true);//启用DOM存储API
        //支持网页中的viewport标记
        webBrowse.getSettings().setUseWideViewPort(true);
        //以概述模式加载网页，使内容适配屏幕宽度
        webBrowse.getSettings().setLoadWithOverviewMode(true);

        // File access is set explicitly only on Android 10 (API 29) and later; older devices keep
        // the WebView's own setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webBrowse.getSettings().setAllowFileAccess(true);//应用可以访问文件引用
        }
        webBrowse.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件（flash视频）,OFF,ON,ON_DEMAND

        webBrowse.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once loading ends; onPageStarted shows it again for each new
                // navigation, so it reappears on every link followed.
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!StringUtils.isEmpty(request.getUrl().toString())) {
                    try {
                        if (request.getUrl().toString().startsWith("http://wpa.qq.com")) {
                            int index = request.getUrl().toString().indexOf("uin=");
                            if (index > -1)
                                onlineQQ = request.getUrl().toString().substring(index + 4);
                            if (ValidateUtils.isQQClientAvailable(WebBrowseActivity.this)) {
                                String qqurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
                            } else {
                                ToastUtils.show(WebBrowseActivity.this, "未安装QQ");
                            }
                            return true;
                        }
                    } catch (Exception ex) {
                    }
                }
                // Any other link, and any link whose handling threw, falls through to the default
                // handling, which lets the WebView load it itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webBrowse.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed to the bar unchanged.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // WebBrowseActivity.this.title is the intent extra, shadowed here by the
                // parameter; the page title is used only when no extra was given and the page
                // title itself is not empty.
                if (StringUtils.isEmpty(WebBrowseActivity.this.title) && !StringUtils.isEmpty(title))
                    setTitle(title);
            }
        });
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
