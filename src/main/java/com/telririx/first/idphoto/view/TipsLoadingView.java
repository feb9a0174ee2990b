/*
 * Glide loads the haloading drawable into tvGif during initPopupContent, so the animation starts
 * only once the popup content exists. Callers close the popup through dismissView.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.first.idphoto.R;

/**
 * Centered popup that plays an animated loading drawable until dismissView is called.
 */
public class TipsLoadingView extends CenterPopupView {
    private ImageView tvGif;

    public TipsLoadingView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
    }


    private void assignViews(){
        tvGif = (ImageView)findViewById(R.id.tvGif);
        // Set visible in code, so the image shows whatever visibility the layout gives it.
        tvGif.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.haloading).into(tvGif);
    }

    public void dismissView() {
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.tips_loading_view;
    }

}
