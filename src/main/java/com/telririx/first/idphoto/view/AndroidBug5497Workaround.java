package com.telririx.first.idphoto.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard where the window does not resize for it
 * (Android issue 5497): when the visible part of the window shrinks, the content view is made as
 * tall as that part, and restored when the keyboard goes.
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // No reference is kept; the listener registered on the view tree keeps the instance alive.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Call after setContentView, because the content frame must already hold its child. Its
        // params are FrameLayout ones because the parent is a FrameLayout.
        childOfContent = content.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        // The frame's bottom edge, not its height, so space at the top such as a status bar is not
        // counted as hidden.
        int usableHeightNow = visible.bottom;
        // Setting the height triggers another global layout; this check stops the loop once the
        // height has been applied.
        if (usableHeightNow == usableHeightPrevious) return;
        // Example: fullHeight 2000 and bottom 1200 hide 800, which is more than 500, so the
        // content becomes 1200 tall. A bottom of 1950 hides 50 and restores MATCH_PARENT.
        int fullHeight = childOfContent.getRootView().getHeight();
        // More than a quarter of the window hidden: the keyboard is up.
        layoutParams.height = fullHeight - usableHeightNow > fullHeight / 4
                ? usableHeightNow : FrameLayout.LayoutParams.MATCH_PARENT;
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
