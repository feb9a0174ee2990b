package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenmelin.base.util.StringUtils;
import com.telririx.first.idphoto.R;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.ValidateUtils;

public class WebPayActivity extends IdphotoBaseActivity {
    private String title;
    private String url;
    private WebView webPay;
    private ProgressBar pbCash;
    /**
     * Set after a link is sent to an external app; ResumeDatas reads and clears it, so the
     * close-down is scheduled once per hand-off.
     */
    private boolean isJumpPay = false;
    /**
     * Created with the activity on its main thread, so the delayed runnables below touch the
     * WebView on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_pay);
    }

    @Override
    public void initViews() {
        super.initViews();
        webPay = (WebView) findViewById(R.id.webPay);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title))
            setTitle(title);
        // Clients are set before loadUrl so the first page's links are already intercepted and its
        // loading drives the progress bar.
        setWebViewParams();
        if (!StringUtils.isEmpty(url))
            webPay.loadUrl(url);
    }

    private void setWebViewParams() {
        webPay.getSettings().setJavaScriptEnabled(true);//是否支持JS脚本,true:支持，false:否
        webPay.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());//设置缓存路径
        webPay.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//启用或禁用加载缓存资源，以便使缓存按其资源的HTTP标头指示的要求正常操作
        webPay.getSettings().setDatabaseEnabled(true);//启用数据库存储API
        webPay.getSettings().setDomStorageEnabled(true);//启用DOM存储API
        webPay.getSettings().setUseWideViewPort(true);
        webPay.getSettings().setLoadWithOverviewMode(true);
        // File access is set explicitly only on Android 10 (API 29) and later; older devices keep
        // the WebView's own setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webPay.getSettings().setAllowFileAccess(true);//应用可以访问文件引用
        }
        webPay.getSettings().setPluginState(WebSettings.PluginState.ON);//支持插件（flash视频）,OFF,ON,ON_DEMAND

        webPay.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when loading ends and shown again by onPageStarted for every new
                // navigation.
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.isEmpty(url) && (url.toLowerCase().startsWith("weixin://") ||
                        url.toLowerCase().startsWith("alipays://"))) {
                    if (url.toLowerCase().startsWith("weixin://")) {
                        if (!ValidateUtils.isWeixinAvilible(WebPayActivity.this)) {
                            ToastUtils.show(WebPayActivity.this, "未安装微信");
                            return true;
                        } else {
                            // Runs before the external intent starts; the reload itself happens
                            // 150 ms later, in the page left behind the launched app.
                            loadWxUrl();
                        }
                    } else {
                        if (!ValidateUtils.isAliPayInstalled(WebPayActivity.this)) {
                            ToastUtils.show(WebPayActivity.this, "未安装支付宝");
                            return true;
                        }
                    }
                    // intent is not declared in this class, so this writes the inherited field
                    // before Jump receives it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Jump(intent);
                    // Marks the hand-off so that coming back to this screen closes it instead of
                    // showing the payment page again.
                    isJumpPay = true;
                    return true;
                }
                // Links of any other scheme go to the default handling, which loads them in the
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same test as the String overload, made on request.getUrl(); the Uri itself goes
                // into the intent without being parsed again.
                if (!StringUtils.isEmpty(request.getUrl().toString()) && (request.getUrl().toString().toLowerCase().startsWith("weixin://") ||
                        request.getUrl().toString().toLowerCase().startsWith("alipays://"))) {
                    if (request.getUrl().toString().toLowerCase().startsWith("weixin://")) {
                        if (!ValidateUtils.isWeixinAvilible(WebPayActivity.this)) {
                            ToastUtils.show(WebPayActivity.this, "未安装微信");
                            return true;
                        } else {
                            loadWxUrl();
                        }
                    } else {
                        if (!ValidateUtils.isAliPayInstalled(WebPayActivity.this)) {
                            ToastUtils.show(WebPayActivity.this, "未安装支付宝");
                            return true;
                        }
                    }
                    intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Jump(intent);
                    isJumpPay = true;
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webPay.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed to the bar unchanged.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when the intent gave none; WebPayActivity.this.title
                // is that extra, shadowed here by the parameter.
                if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(WebPayActivity.this.title))
                    setTitle(title);
            }
        });
    }

    /**
     * Posts the reload 150 ms ahead instead of loading at once; getWxPayUrl is read when the
     * runnable runs, not when it is posted.
     */
    private void loadWxUrl() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webPay.loadUrl(SharedUtils.getWxPayUrl(WebPayActivity.this));
            }
        }, 150);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {
        // Acts only after a hand-off, so an ordinary resume changes nothing. The flag is cleared
        // at once, before the 200 ms runnable runs, so another resume inside that window posts no
        // second destroy.
        if (isJumpPay) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The WebView is destroyed before finish, so nothing may use webPay once this
                    // runnable has run.
                    webPay.destroy();
                    WebPayActivity.this.finish();
                }
            }, 200);
            isJumpPay = false;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
