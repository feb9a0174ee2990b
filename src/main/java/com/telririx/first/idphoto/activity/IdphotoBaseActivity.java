package com.telririx.first.idphoto.activity;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.view.TopHeaderView;

/**
 * Base of the screens with the app's title bar (R.id.topHeader, a TopHeaderView): title, right
 * text or icon action, back. Back calls onBack(), which finishes; the right action calls
 * onRightClick(), which does nothing unless overridden.
 */
public abstract class IdphotoBaseActivity extends BaseHeaderActivity {

    /**
     * Subclasses call super.initViews() first, so the header is bound before they look up their
     * own views.
     */
    @Override
    public void initViews() {
        initHeader();
    }

    public void setTitle(String title) {
        setAppTitle(title);
    }

    public void setRightBtn(String text) {
        setAppRight(text);
    }

    public void setRightBtn(int resId) {
        // The icon goes straight to the TopHeaderView. A layout without R.id.topHeader makes this
        // do nothing.
        TopHeaderView topHeader = findViewById(R.id.topHeader);
        if (topHeader != null) topHeader.setRightIcon(resId);
    }

    @Override
    public void onAppBack() {
        onBack();
    }

    @Override
    public void onAppRight() {
        onRightClick();
    }

    public void onBack() {
        finish();
    }

    public void onRightClick() {
    }
}
