package com.telririx.lib.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.view.TipsLoadingView;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.config.PermissionConfig;
import com.telririx.lib.config.UserConfig;
import com.telririx.lib.event.ExpiredEventMsg;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of every screen. onCreate runs the template setContentView(), initViews(), initDatas(),
 * setDatas(), setListener(); onResume runs ResumeDatas(). It holds the backend services, sends
 * their calls with a loading mode (LoadingConfig) and hands each reply to onSuccess, each failure
 * to onFailure, both on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** stateCode of a reply whose login token has expired; also the ExpiredEventMsg type. */
    public static final int TOKEN_EXPIRED = 4444;

    protected Intent intent;
    /** Request parameters; raw, since screens put Integer and Long values beside Strings. */
    protected Map params = new HashMap<>();
    public ApiAskService apiAskService;
    public ApiAskService otherApiService;
    protected int permissionType;
    protected int dialogType;

    private TipsLoadingView loadingView;
    private String deniedPermission;
    private boolean permissionAnswer;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private ActivityResultLauncher<Intent> activityLauncher;

    private static OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen gets its own service for the stored base URL, but the OkHttpClient behind it
        // is shared.
        apiAskService = createApi(SharedUtils.getBaseUrl(this));
        // Launchers must be registered before the activity is started. Registering them here,
        // ahead of the subclass's template steps, meets that.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        onPermissionResult(result);
                    }
                });
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        BaseActivity.this.onActivityResult(result);
                    }
                });
        // Order matters: views exist before initDatas and setDatas fill them, and listeners are
        // attached last.
        setContentView();
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one after onCreate.
        ResumeDatas();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public void ResumeDatas() {
    }

    // ---------------------------------------------------------------- network

    /**
     * The service for a base URL. Every request carries the login token (header "token") when one
     * is known; with the system property idphoto.server set, it goes to that server's scheme, host
     * and port, path and query kept.
     */
    public static ApiAskService createApi(String baseUrl) {
        // Class-wide lock, so screens creating services at once still build a single client, with
        // one connection pool and interceptor.
        synchronized (BaseActivity.class) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException {
                                // Every request passes through redirect, so the token is read when
                                // the request is sent, not when the service was built.
                                return chain.proceed(redirect(chain.request()));
                            }
                        })
                        .build();
            }
        }
        // Bound to the main looper, so replies reach the main thread even when createApi is called
        // from another thread.
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiAskService.class);
    }

    private static Request redirect(Request request) {
        Request.Builder builder = request.newBuilder();
        // The signed-in user's token, which a session refresh or a login replaces.
        String token = UserContact.userBean != null ? UserContact.userBean.getToken() : UserUtils.token;
        // A null or empty token sends no header. A token header the call sets itself is kept.
        if (!TextUtils.isEmpty(token) && request.header("token") == null) {
            builder.header("token", token);
        }
        // Without the property, or with a value that is not a full http or https URL, parse gives
        // null and the URL stays as it is.
        HttpUrl server = HttpUrl.parse(System.getProperty("idphoto.server", ""));
        if (server != null) {
            // Only scheme, host and port are taken from the property, not its path. An http value
            // with no port gives port 80.
            builder.url(request.url().newBuilder().scheme(server.scheme()).host(server.host())
                    .port(server.port()).build());
        }
        return builder.build();
    }

    /** Services of another host (config, city data, customer service, STS token). */
    public void initOtherApi(String baseUrl) {
        otherApiService = createApi(baseUrl);
    }

    /** Sends a call; loading picks the popup shown until its reply (LoadingConfig). */
    public void sendParams(Call call, final int loading) {
        // SUBMITTITLELOAD adds a caption to the popup. Every mode other than NOLOAD shows the
        // plain popup.
        if (loading == LoadingConfig.SUBMITTITLELOAD) {
            showLoadingTitle("提交中...");
        } else if (loading != LoadingConfig.NOLOAD) {
            showTitleLoading();
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx replies land here as well, with a null body.
                onSuccess(response, loading);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Network and conversion errors; the message can be null.
                BaseActivity.this.onFailure(t.getMessage(), loading);
            }
        });
    }

    /** Closes the loading popup; a reply saying the token expired is posted as ExpiredEventMsg. */
    public void onSuccess(Response response, int loading) {
        // Overrides must call super, or the popup stays open and an expired token is not reported.
        if (loading != LoadingConfig.NOLOAD) titleDisMiss();
        postIfExpired(response);
    }

    public void onFailure(String error, int loading) {
        if (loading != LoadingConfig.NOLOAD) titleDisMiss();
    }

    public static void postIfExpired(Response response) {
        // A null body, as on an error status, fails instanceof and is ignored.
        if (response != null && response.body() instanceof CommonBean
                && ((CommonBean) response.body()).getStateCode() == TOKEN_EXPIRED) {
            EventBus.getDefault().post(new ExpiredEventMsg(TOKEN_EXPIRED));
        }
    }

    /** Makes the signed-in user current: UserConfig's copy and the token sent with requests. */
    protected void setLoginUser() {
        // Reads UserContact.userBean, so it must be set first. With no user, the token is cleared.
        UserConfig.userBean = UserContact.userBean;
        UserUtils.token = UserContact.userBean != null ? UserContact.userBean.getToken() : null;
    }

    // ---------------------------------------------------------------- navigation

    public void Jump(Class cls) {
        // Overwrites the shared intent field.
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    /** Starts an activity whose result comes back to onActivityResult(ActivityResult). */
    protected void launch(Intent intent) {
        activityLauncher.launch(intent);
    }

    protected void onActivityResult(ActivityResult result) {
    }

    // ---------------------------------------------------------------- permissions

    /** Asks for the permissions; the answer comes to onPermission(Boolean). */
    protected void launchPermissions(String[] permissions) {
        // true: onPermission(Boolean) gets the answer, even when everything was already granted.
        permissionAnswer = true;
        permissionLauncher.launch(permissions);
    }

    /** Runs onPermission() once all are granted, asking for them first if needed. */
    protected void initPermissions(String... permissions) {
        if (firstDenied(this, permissions) == null) {
            onPermission();
            return;
        }
        // false: full grant goes to onPermission(), and a refusal goes straight to the settings
        // prompt.
        permissionAnswer = false;
        permissionLauncher.launch(permissions);
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        deniedPermission = null;
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            // Refused storage permissions are skipped on Android 13 and later, where they are
            // never granted.
            if (!entry.getValue() && !isLegacyStorage(entry.getKey())) {
                deniedPermission = entry.getKey();
                break;
            }
        }
        if (permissionAnswer) {
            onPermission(deniedPermission == null);
        } else if (deniedPermission == null) {
            onPermission();
        } else {
            // A null or empty name makes goAuthPermission show nothing.
            goAuthPermission(PermissionConfig.msgs.get(deniedPermission));
        }
    }

    /** A refusal offers the app's settings page for the first denied permission. */
    protected void onPermission(Boolean granted) {
        // deniedPermission comes from the last permission result, so it is only meaningful after a
        // request has answered.
        if (!granted && deniedPermission != null) {
            goAuthPermission(PermissionConfig.msgs.get(deniedPermission));
        }
    }

    protected void onPermission() {
    }

    /** The first of the permissions not granted, or null. */
    private static String firstDenied(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !isLegacyStorage(permission)) {
                return permission;
            }
        }
        return null;
    }

    /** From Android 13 the storage permissions are never granted; media permissions replace them. */
    public static boolean isLegacyStorage(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission));
    }

    /** Tells that a permission was refused and offers the app's settings page to grant it. */
    protected void goAuthPermission(String permissionStr) {
        if (TextUtils.isEmpty(permissionStr)) return;
        new XPopup.Builder(this)
                .asConfirm("授权提醒", "授权失败，请授予" + permissionStr, "取消", "前往授权", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        // The settings page opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Jump(intent);
                    }
                }, null, false).show();
    }

    // ---------------------------------------------------------------- dialogs and loading

    /** A confirm dialog whose confirm button, in confirmColor, calls onDialogConfirm(). */
    protected void showDialog(String title, String content, String cancel, String confirm, int confirmColor) {
        int color = XPopup.getPrimaryColor();
        // XPopup's primary colour is global. It is changed for this dialog and put back after
        // show(), so later popups keep their colour.
        XPopup.setPrimaryColor(confirmColor);
        new XPopup.Builder(this).asConfirm(title, content, cancel, confirm, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                onDialogConfirm();
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
            }
        }, false).show();
        XPopup.setPrimaryColor(color);
    }

    protected void onDialogConfirm() {
    }

    /** The loading popup with a line of text under it (none when empty). */
    protected void showLoadingTitle(String title) {
        showTitleLoading();
        // loadingView is never null here, because showTitleLoading has just created it if needed.
        TextView tvTitle = loadingView.findViewById(R.id.tvLoadingTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    /** The loading popup; it stays until titleDisMiss(), the back key leaves it open. */
    protected void showTitleLoading() {
        // One loading view per activity, reused by every call.
        if (loadingView == null) loadingView = new TipsLoadingView(this);
        // Back and outside touches do not close it; only titleDisMiss does.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(loadingView).show();
    }

    protected void titleDisMiss() {
        // Does nothing if no loading popup was ever shown.
        if (loadingView != null) loadingView.dismissView();
    }

    // ---------------------------------------------------------------- views

    protected void setFakeBoldText(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    /** Sizes a spacer view to the status bar's height. */
    protected void setStautsHeight(View view) {
        // The view must already have layout params, so it must be inside a layout.
        view.getLayoutParams().height = XPopupUtils.getStatusBarHeight();
        view.requestLayout();
    }

    public void hideInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Nothing is hidden when no view has focus, because the window token comes from the
        // focused view.
        if (manager != null && focus != null) manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
