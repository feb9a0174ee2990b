/*
 * Bottom sheet that lists colour entries in a ListView. Picking a row reports its position through
 * OnShareColorListener and closes the sheet, and the cancel view reports onShareCancle. setDatas
 * wraps each string in a Colors item and replaces colorsList. assignViews hands the current list
 * to a ColorAdapter when the content is built, so setDatas must run before the popup is shown for
 * its items to appear.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.adapter.ColorAdapter;
import com.telririx.first.idphoto.adapter.Colors;

import java.util.ArrayList;
import java.util.List;

public class ShareColorView extends BottomPopupView implements View.OnClickListener {


    private OnShareColorListener onShareColorListener;
    private ListView colorlist;
    private  TextView cancleview;
    /**
     * Starts empty, so showing the popup without calling setDatas gives an empty list.
     */
    private List<Colors> colorsList = new ArrayList<>();
    private String[] datas;


    public void setDatas(String []datas) {
        this.datas = datas;
        // A new list rather than a cleared one, so an adapter built earlier keeps the old list.
        colorsList = new ArrayList<>();
        // One Colors per string, in array order, so a row position equals the index into datas;
        // for example, the third string appears at position 2.
        for(int i=0;i<datas.length;i++){
            Colors c = new Colors(datas[i]);
            colorsList.add(c);
        }
    }


    public ShareColorView(Context context)  {
        super(context);

    }

    private void assignViews(){
        colorlist = findViewById(R.id.lvColors);
        cancleview = findViewById(R.id.tvSaveCancel);
        ColorAdapter adapter = new ColorAdapter(getContext(),R.layout.color_item,
                colorsList);
        colorlist.setAdapter(adapter);
        colorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                Colors colors = colorsList.get(position);
                Log.e("onItemClick: ", String.valueOf(l));
                Log.e("onItemClick: ", String.valueOf(position));

                // Only the position is passed back, and it matches the index into the array given
                // to setDatas.
                onShareColorListener.onShareSave(position);
                dismiss();

            }
        });
        
    }
    //设置监听
    private void setListener(){
        cancleview.setOnClickListener(this);

    }

    public void setOnShareColorListener(OnShareColorListener onShareColorListener) {
        this.onShareColorListener = onShareColorListener;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.sharepicture_view;
    }
    @Override
    public void onClick(View v) {
        // The cancel view is the only view given this click listener; the sheet closes after the
        // check whatever the id.
        if(v.getId() == R.id.tvSaveCancel){
            onShareColorListener.onShareCancle();
        }
        dismiss();
    }

    public interface OnShareColorListener{
        void onShareSave(int position);
        void onShareCancle();
    }
}
