/*
 * Base for screens with a HeaderView of id topHeader: initHeader finds it and registers the
 * activity as its listener, and setAppTitle and setAppRight then forward text to it. Both setters
 * do nothing before initHeader, without a header in the layout, or for empty text. Back finishes
 * the activity; the right action does nothing unless a subclass overrides onAppRight.
 */
package com.telririx.first.idphoto.activity;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.view.HeaderView;
import com.telririx.lib.activity.BaseActivity;

public abstract class BaseHeaderActivity extends BaseActivity implements HeaderView.OnHeaderListener {

    private HeaderView headerView;

    protected LinearLayoutManager linearLayoutManager;

    protected void initHeader(){
        headerView = (HeaderView)findViewById(R.id.topHeader);
        if(headerView!=null){
            headerView.setOnHeaderListener(this);
        }
    }

    protected void setAppTitle(String string){
        if(headerView!=null&&!TextUtils.isEmpty(string))headerView.setAppTitle(string);
    }

    protected void setAppRight(String string){
        if(headerView!=null&&!TextUtils.isEmpty(string))headerView.setAppRight(string);
    }

    @Override
    public void onAppBack() {
        finish();
    }

    @Override
    public void onAppRight() {

    }
}
