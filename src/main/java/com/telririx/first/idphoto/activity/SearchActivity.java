/*
 * Searches the ID-photo specs stored locally by keyword and keeps a history of keywords under
 * record type SEARCH_TYPE. The history rows are built from the database into llRecordItems.
 * Tapping a row puts its keyword back in the box and searches again; the clear button deletes this
 * type's records and rebuilds the rows. A search saves the keyword, hides the history, refills the
 * shared result list from the database and shows the empty view when nothing matches. Tapping a
 * result opens IdphotoDetailsActivity with its id.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.adapter.IdphotoRecyclerAdapter;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.SearchRecord;
import com.telririx.first.idphoto.view.EmptyView;
import com.telririx.lib.listener.OnRecyclerViewItemClickListener;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索证件照规格：按名称关键字查找本地规格，保存搜索记录，点击结果打开规格详情
 */
public class SearchActivity extends IdphotoBaseActivity implements OnRecyclerViewItemClickListener {
    private ClearEditText etSearch;
    private TextView tvSearch, tvClearRecord;
    private LinearLayout llRecord, llRecordItems;
    private RecyclerView rvIdphotos;
    private EmptyView emptyView;

    private List<Idphoto> listIdphotos;
    private IdphotoRecyclerAdapter idphotoRecyclerAdapter;
    private DaoManager daoManager;

    //证件照搜索记录的类型
    private static final int SEARCH_TYPE = 1;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        super.initViews();
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        tvClearRecord = findViewById(R.id.tvClearRecord);
        llRecord = findViewById(R.id.llRecord);
        llRecordItems = findViewById(R.id.llRecordItems);
        rvIdphotos = findViewById(R.id.rvIdphotos);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_search_title));
        daoManager = DaoManager.getInstance(this);
        listIdphotos = new ArrayList<>();
        idphotoRecyclerAdapter = new IdphotoRecyclerAdapter(listIdphotos, this, this);
        linearLayoutManager = new LinearLayoutManager(this);
        rvIdphotos.setLayoutManager(linearLayoutManager);
        rvIdphotos.setAdapter(idphotoRecyclerAdapter);
        // The empty-result text is set once; search only switches the empty view on or off.
        emptyView.setEmptyTxt("没有找到相关证件照");
    }

    @Override
    public void setDatas() {
        setSearchRecords();
    }

    /**
     * 搜索记录，最近的在前（最多六条）
     */
    private void setSearchRecords() {
        // Old rows are removed before the rebuild, so repeated calls do not stack duplicates.
        llRecordItems.removeAllViews();
        List<SearchRecord> records = daoManager.getSearchRecords(SEARCH_TYPE);
        for (SearchRecord record : records) {
            // The row is inflated against the container to get its layout params but not attached,
            // and it is added explicitly below.
            TextView tvRecord = (TextView) getLayoutInflater().inflate(R.layout.search_record_item, llRecordItems, false);
            tvRecord.setText(record.getKeyWord());
            // The keyword is kept as the row's tag, so onClick can search again without reading
            // the row's text.
            tvRecord.setTag(record.getKeyWord());
            // Rows share the activity's click handler, which tells them apart by the R.id.tvRecord
            // id from the row layout.
            tvRecord.setOnClickListener(this);
            llRecordItems.addView(tvRecord);
        }
        // The history section is hidden when there are no records.
        llRecord.setVisibility(records.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListener() {
        tvSearch.setOnClickListener(this);
        tvClearRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch://搜索
                // The text is trimmed, so input of only spaces counts as empty.
                search(etSearch.getText() == null ? "" : etSearch.getText().toString().trim());
                break;
            case R.id.tvClearRecord://清空搜索记录
                // The records are deleted first and the rows rebuilt after, so the section hides
                // itself.
                daoManager.delAllSearchRecord(SEARCH_TYPE);
                setSearchRecords();
                break;
            case R.id.tvRecord://按记录再搜一次
                // The box is filled with the keyword so it matches the results that follow.
                etSearch.setText((String) v.getTag());
                search((String) v.getTag());
                break;
        }
    }

    private void search(String keyWord) {
        // An empty keyword shows a toast and saves nothing.
        if (keyWord.length() == 0) {
            ToastUtils.show(this, "请输入证件照名称");
            return;
        }
        hideInput();
        // The keyword is saved before the query. The history stays hidden until setSearchRecords
        // runs again.
        daoManager.addSearckKeyWord(keyWord, SEARCH_TYPE);
        llRecord.setVisibility(View.GONE);
        listIdphotos.clear();
        listIdphotos.addAll(daoManager.getIdphotoLists(false, keyWord));
        idphotoRecyclerAdapter.notifyDataSetChanged();
        // The empty view shows only when the query matched nothing.
        emptyView.setVisibility(listIdphotos.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void OnItemClick(View view, int position) {
        // A position beyond the current results is ignored.
        if (position >= listIdphotos.size()) {
            return;
        }
        intent = new Intent(this, IdphotoDetailsActivity.class);
        intent.putExtra("id", listIdphotos.get(position).getId());
        Jump(intent);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }
}
