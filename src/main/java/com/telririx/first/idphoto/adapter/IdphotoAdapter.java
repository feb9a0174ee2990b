/*
 * Lays out a list of Idphoto entries two per row, the left half showing entry 2 × row and the
 * right half entry 2 × row + 1. getView fills each half with the entry's name, pixel size and
 * millimetre size, reusing row views through a holder kept in the view tag. A tap on either half
 * reports that entry's list index, not the row, through the listener given to
 * setOnItemClickListent, which must be set before any tap.
 */
package com.telririx.first.idphoto.adapter;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.Idphoto;

import java.util.List;

/**
 * 证件照适配器
 *
 */
public class IdphotoAdapter extends BaseAdapter {
    /**
     * Held by reference; when the list changes, notifyDataSetChanged is needed before getCount and
     * the rows follow.
     */
    private List<Idphoto> listIdphotos;
    /**
     * Used without a null check in both click handlers.
     */
    IdphotoOnItemClickListen clickListen;


    public void setOnItemClickListent(IdphotoOnItemClickListen listen) {
        clickListen = listen;
    }

    public IdphotoAdapter(List<Idphoto> list) {
        listIdphotos = list;
    }

    //每行显示两个证件照
    @Override
    public int getCount() {
        // Rounds up: 5 entries give 5 / 2 + 1 = 3 rows, 4 entries give 2, and an empty list gives
        // 0, so getView is never called.
        return listIdphotos.size() % 2 > 0 ? listIdphotos.size() / 2 + 1 : listIdphotos.size() / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not an Idphoto.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IdphotoItemView holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.idphoto_item, null);
            holder = new IdphotoItemView();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvDescMen = (TextView) convertView.findViewById(R.id.tvDecMen);
            holder.tvDescSize = (TextView) convertView.findViewById(R.id.tvDecSize);
            holder.ltvName = (TextView) convertView.findViewById(R.id.ltvName);
            holder.ltvDescMen = (TextView) convertView.findViewById(R.id.ltvDecMen);
            holder.ltvDescSize = (TextView) convertView.findViewById(R.id.ltvDecSize);
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.llIdphoto);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rlIdphoto);
            convertView.setTag(holder);
        } else {
            holder = (IdphotoItemView) convertView.getTag();
        }
        // Bolds both names on every bind; on a reused row this only repeats the same paint
        // setting.
        TextPaint tp = holder.tvName.getPaint();
        TextPaint ltp = holder.ltvName.getPaint();
        tp.setFakeBoldText(true);
        ltp.setFakeBoldText(true);
        // The right half starts hidden on every bind and is shown below only when a second entry
        // exists; INVISIBLE keeps its space in the row.
        holder.rightLayout.setVisibility(View.INVISIBLE);

        // Every text is set, an empty name too, so a reused view keeps nothing of the previous row.
        if (!TextUtils.isEmpty(listIdphotos.get(position * 2).getName())) {
            holder.ltvName.setText(listIdphotos.get(position * 2).getName());
        } else {
            holder.ltvName.setText("");
        }
        try {
            // Sizes read like "10\r×\r20px" and "10\r×\r20mm"; an exception from the getters is
            // caught so the row still binds.
            holder.ltvDescMen.setText(listIdphotos.get(position * 2).getPWidth() + "\r×\r" +
                    listIdphotos.get(position * 2).getPHeight() + "px");
            holder.ltvDescSize.setText(listIdphotos.get(position * 2).getMWidth() + "\r×\r" +
                    listIdphotos.get(position * 2).getMHeight() + "mm");
        } catch (Exception e) {
        }
        // With 5 entries, row 2 has left index 4 and right index 5, which fails 5 < 5, so the last
        // row shows only one entry.
        if ((position * 2 + 1) < listIdphotos.size()) {
            holder.rightLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(listIdphotos.get((position * 2) + 1).getName())) {
                holder.tvName.setText(listIdphotos.get((position * 2) + 1).getName());
            } else {
                holder.tvName.setText("");
            }
            try {
                holder.tvDescMen.setText(listIdphotos.get((position * 2) + 1).getPWidth() + "\r×\r" +
                        listIdphotos.get((position * 2) + 1).getPHeight() + "px");
                holder.tvDescSize.setText(listIdphotos.get((position * 2) + 1).getMWidth() + "\r×\r" +
                        listIdphotos.get((position * 2) + 1).getMHeight() + "mm");
            } catch (Exception e) {
            }
        }

        // Listeners are replaced on each bind, so a recycled view reports the indexes of the row
        // it now shows.
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured as the row, and the reported value is the list index, e.g.
                // 4 for the left half of row 2.
                clickListen.onItemClick(position * 2);
            }
        });
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListen.onItemClick(position * 2 + 1);
            }
        });
        return convertView;
    }

    class IdphotoItemView {
        TextView tvName;
        TextView tvDescMen;
        TextView tvDescSize;
        View viewLine;
        TextView ltvName;
        TextView ltvDescMen;
        TextView ltvDescSize;
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
    }

    //单击事件处理
    public interface IdphotoOnItemClickListen {
        /**
         * Receives the index into the adapter's list, from 0 to size − 1.
         */
        void onItemClick(int position);
    }
}
