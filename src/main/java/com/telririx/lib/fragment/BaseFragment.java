/*
 * Gives tab fragments a shared lifecycle template and shared request and permission handling.
 * sendParams may show a blocking popup and hands each reply to onSuccess or onFailure, where the
 * popup is closed. launchPermissions uses the launcher registered in onCreate; its callback
 * records the first counted refusal in deniedPermission and calls onPermission, which may show the
 * dialog from goAuthPermission.
 */
package com.telririx.lib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.view.TipsLoadingView;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.config.PermissionConfig;
import com.telririx.lib.utils.SharedUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the tab fragments: setContentView() names the layout, which is inflated into view, then
 * initViews(), initDatas(), setDatas(), setListener() run; onResume runs ResumeDatas(). Calls are
 * sent and answered as in BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Layout resource id; setContentView() must assign it, because onCreateView inflates it right
     * after that call.
     */
    protected int layout;
    protected View view;
    protected Intent intent;
    /**
     * Built once in onCreate from the base URL saved in SharedUtils, so a base URL saved later
     * reaches only fragments created afterwards.
     */
    public ApiAskService apiAskService;

    private TipsLoadingView loadingView;
    private String deniedPermission;
    private ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiAskService = BaseActivity.createApi(SharedUtils.getBaseUrl(getActivity()));
        // The Activity Result API needs the launcher registered before the fragment reaches
        // STARTED, so it is made here rather than when permissions are asked for.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        deniedPermission = null;
                        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                            // Only the first refused permission in the map's iteration order is
                            // kept, and refusals for which isLegacyStorage returns true are
                            // skipped. For example, {A: granted, B: refused} gives
                            // deniedPermission B and onPermission(false); an empty map gives
                            // onPermission(true).
                            if (!entry.getValue() && !BaseActivity.isLegacyStorage(entry.getKey())) {
                                deniedPermission = entry.getKey();
                                break;
                            }
                        }
                        onPermission(deniedPermission == null);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView();
        // Inflated without attaching, since the FragmentManager adds the returned view to the
        // container itself.
        view = inflater.inflate(layout, container, false);
        initViews();
        initDatas();
        setDatas();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeDatas();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public void ResumeDatas() {
    }

    public void sendParams(Call call, final int loading) {
        // Any value but NOLOAD shows the popup; the same value is handed back to onSuccess or
        // onFailure, letting a subclass tell its requests apart.
        if (loading != LoadingConfig.NOLOAD) {
            if (loadingView == null) loadingView = new TipsLoadingView(getActivity());
            // Back presses and outside taps do not close the popup, so it stays until one of the
            // handlers dismisses it.
            new XPopup.Builder(getActivity()).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asCustom(loadingView).show();
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Retrofit calls onResponse for any HTTP status, including errors, so onSuccess
                // also sees non-2xx replies.
                onSuccess(response, loading);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // BaseFragment.this is needed because the anonymous Callback has its own
                // onFailure; the Throwable's message may be null.
                BaseFragment.this.onFailure(t.getMessage(), loading);
            }
        });
    }

    /** Closes the loading popup; a reply saying the token expired is posted as ExpiredEventMsg. */
    public void onSuccess(Response response, int loading) {
        if (loadingView != null) loadingView.dismissView();
        BaseActivity.postIfExpired(response);
    }

    public void onFailure(String error, int loading) {
        // The popup is dismissed only here and in onSuccess, so an override that does not call
        // super leaves it open.
        if (loadingView != null) loadingView.dismissView();
    }

    public void Jump(Class cls) {
        intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    protected void setFakeBoldText(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    /** Asks for the permissions; the answer comes to onPermission(Boolean). */
    protected void launchPermissions(String[] permissions) {
        permissionLauncher.launch(permissions);
    }

    /** A refusal offers the app's settings page for the first denied permission. */
    protected void onPermission(Boolean granted) {
        if (!granted && deniedPermission != null) {
            // The text is looked up by permission name; a permission missing from the map gives
            // null, and goAuthPermission then shows nothing.
            goAuthPermission(PermissionConfig.msgs.get(deniedPermission));
        }
    }

    /** Tells that a permission was refused and offers the app's settings page to grant it. */
    protected void goAuthPermission(String permissionStr) {
        if (TextUtils.isEmpty(permissionStr)) return;
        new XPopup.Builder(getActivity())
                .asConfirm("授权提醒", "授权失败，请授予" + permissionStr, "取消", "前往授权", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Opens the system details page of this app, addressed by a package: URI
                        // built from its package name.
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getActivity().getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Jump(intent);
                    }
                }, null, false).show();
    }
}
