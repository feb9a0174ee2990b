// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: not the real
// thing, only the members this app calls, written from its callers.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * A popup shown over its activity: a dimmed full-window layer added to the activity's decor view,
 * holding a content box into which getImplLayoutId() is inflated once per instance (then
 * initPopupContent() and onCreate() run). show() and dismiss() may be called from any thread.
 */
public abstract class BasePopupView extends FrameLayout {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The box holding the popup's own layout; a touch on the layer around it is "outside". */
    protected final FrameLayout contentBox;
    private boolean created;
    private boolean showing;

    protected boolean dismissOnBackPressed = true;
    protected boolean dismissOnTouchOutside = true;
    protected boolean autoDismiss = true;
    private SimpleCallback callback;

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // The back key never reaches the activity while a popup shows.
            if (dismissOnBackPressed) dismiss();
        }
    };

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) dismiss();
            }
        });
        // Holding the focus while shown, the popup takes the back key before the activity's onKeyDown.
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss();
                return true;
            }
        });
        contentBox = new FrameLayout(context);
        contentBox.setClickable(true);
        addView(contentBox);
    }

    /** Options from the XPopup.Builder that shows this popup. */
    public void setOptions(boolean dismissOnBackPressed, boolean dismissOnTouchOutside, boolean autoDismiss,
                           SimpleCallback callback) {
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.autoDismiss = autoDismiss;
        this.callback = callback;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Inflates the popup's layout into the content box; subclasses find their views after super. */
    protected void initPopupContent() {
        if (getImplLayoutId() != 0 && contentBox.getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentBox, true);
        }
    }

    protected void onCreate() {
    }

    public BasePopupView show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        });
        return this;
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                detach();
            }
        });
    }

    public boolean isShow() {
        return showing;
    }

    /**
     * The popup appears at once, without the show animation that XPopup plays.
     */
    private void attach() {
        Activity activity = findActivity(getContext());
        if (showing || activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (activity instanceof ComponentActivity) {
            backCallback.setEnabled(true);
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
    }

    private void detach() {
        if (!showing) return;
        showing = false;
        backCallback.setEnabled(false);
        backCallback.remove();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        // Only onDismiss reaches the callback here, while XPopup also calls onCreated, beforeShow
        // and onShow.
        if (callback != null) callback.onDismiss(this);
    }

    /** Places the content box in the layer: gravity and width (a LayoutParams size constant or px). */
    protected void placeContent(int gravity, int width) {
        contentBox.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT, gravity));
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else MAIN.post(runnable);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
