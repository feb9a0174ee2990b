/*
 * Lists every ID-photo spec stored locally and opens IdphotoDetailsActivity with the tapped spec's
 * id. setDatas reads the database into listIdphotos, the list the adapter shares. When that read
 * yields nothing, setDatas asks the server for the list. The reply passes from onSuccess to a
 * Handler, which stores the data and reads the database again.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.adapter.IdphotoRecyclerAdapter;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 全部证件照规格，点击打开规格详情
 */
public class IdphotoListsActivity extends IdphotoBaseActivity implements OnRecyclerViewItemClickListener {
    private RecyclerView rvIdphotos;

    /**
     * This list is shared with the adapter and refilled in place, so a notifyDataSetChanged call
     * is enough to redraw it.
     */
    private List<Idphoto> listIdphotos;
    private IdphotoRecyclerAdapter idphotoRecyclerAdapter;
    private DaoManager daoManager;

    private IdphotoListsBean idphotoListsBean;
    private Message msg;
    //获取证件照数据
    private static final int IDPHOTO_LISTS = 20002;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_lists);
    }

    @Override
    public void initViews() {
        super.initViews();
        rvIdphotos = findViewById(R.id.rvIdphotos);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_lists_title));
        daoManager = DaoManager.getInstance(this);
        listIdphotos = new ArrayList<>();
        idphotoRecyclerAdapter = new IdphotoRecyclerAdapter(listIdphotos, this, this);
        linearLayoutManager = new LinearLayoutManager(this);
        rvIdphotos.setLayoutManager(linearLayoutManager);
        rvIdphotos.setAdapter(idphotoRecyclerAdapter);
    }

    @Override
    public void setDatas() {
        getIdphotos();
        // Nothing stored yet (the home screen's sync has not come back): ask the server, as the
        // home screen does.
        if (listIdphotos.size() == 0) {
            sendParams(apiAskService.idphotoLists(), LoadingConfig.SUBMITLOAD);
        }
    }

    /**
     * 本地所有证件照
     */
    private void getIdphotos() {
        List<Idphoto> idphotos = daoManager.getIdphotoLists(false, null);
        // The list is cleared even when the query returns null, which leaves the screen empty.
        listIdphotos.clear();
        if (idphotos != null) {
            listIdphotos.addAll(idphotos);
        }
        idphotoRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnItemClick(View view, int position) {
        // A position beyond the list, for example after a refill, is ignored.
        if (position >= listIdphotos.size()) {
            return;
        }
        intent = new Intent(this, IdphotoDetailsActivity.class);
        // The local database id is passed, which is what IdphotoDetailsActivity looks up.
        intent.putExtra("id", listIdphotos.get(position).getId());
        Jump(intent);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A new Message is made for each reply; its what field stays 0 unless the body is an
        // IdphotoListsBean, so the handler ignores any other reply.
        msg = new Message();
        if (response.body() instanceof IdphotoListsBean) {
            msg.what = IDPHOTO_LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Built when the activity is constructed, so it runs on the looper of the thread that creates
     * the activity.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == IDPHOTO_LISTS) {
                idphotoListsBean = (IdphotoListsBean) message.obj;
                // Stored only when the server answers state code 0 with data, then read back.
                if (idphotoListsBean != null && idphotoListsBean.getStateCode() == 0 && idphotoListsBean.getData() != null) {
                    // The server data is written first and then read back, so the list always
                    // shows what is in the database.
                    daoManager.setIdphotoData(idphotoListsBean.getData());
                    getIdphotos();
                }
            }
        }
    };
}
