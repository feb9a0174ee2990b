/*
 * Lays out a flat list of Idphoto entries two per RecyclerView row: row r shows entry 2r in the
 * left block (leftLayout and the ltv views) and entry 2r+1 in the right block (rlIdphoto and the
 * tv views). getItemCount rounds the list size up to whole rows and caches that count.
 * getItemViewType uses the cached count to mark a trailing half-filled row, and onBindViewHolder
 * hides the right block of such a row. Both blocks carry their list index as a view tag, so clicks
 * and long clicks reach the listener with the entry's list position rather than the row position.
 */
package com.telririx.first.idphoto.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmelin.base.util.StringUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.lib.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class IdphotoRecyclerAdapter extends RecyclerView.Adapter<IdphotoRecyclerAdapter.IdphotoViewholder> implements View.OnClickListener, View.OnLongClickListener {
    private List<Idphoto> listIdphotos;
    private Context context;
    private OnRecyclerViewItemClickListener onItemClickListener;
    /**
     * Row with both halves filled; TYPE2 is the last row of an odd-length list, which has only a
     * left entry.
     */
    final int TYPE1 = 0;
    final int TYPE2 = 1;
    /**
     * Row count cached by getItemCount and read by getItemViewType. While it is -1, position + 1 <
     * rowCount is false for every row, so type is then decided only by the parity of the list
     * size.
     */
    int rowCount = -1;


    public IdphotoRecyclerAdapter(List<Idphoto> listIdphotos, Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.listIdphotos = listIdphotos;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public class IdphotoViewholder extends RecyclerView.ViewHolder {
        private RelativeLayout rlIdphoto;
        private ImageView ivIcon;
        private TextView tvName, tvDesc, tvDescMen, tvDescSize, ltvName, ltvDescMen, ltvDescSize;
        private View itemView;
        private View viewLine;
        RelativeLayout leftLayout;

        public IdphotoViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rlIdphoto = itemView.findViewById(R.id.rlIdphoto);
            leftLayout = itemView.findViewById(R.id.llIdphoto);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvDescMen = itemView.findViewById(R.id.tvDecMen);
            tvDescSize = itemView.findViewById(R.id.tvDecSize);
            ltvName = itemView.findViewById(R.id.ltvName);
            ltvDescMen = itemView.findViewById(R.id.ltvDecMen);
            ltvDescSize = itemView.findViewById(R.id.ltvDecSize);
        }
    }

    @Override
    public IdphotoViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idphoto_item, parent, false);
        return new IdphotoViewholder(view);
    }

    @Override
    public void onBindViewHolder(IdphotoViewholder holder, final int position) {
        // The element at the row index is read only to gate both cases on non-null; the entries
        // shown are fetched at position * 2 and position * 2 + 1.
        Idphoto item = listIdphotos.get(position);
        int itemType = this.getItemViewType(position);
        // A recycled holder may come from a TYPE2 row whose right block was hidden, so that block
        // is made visible again before every bind.
        holder.rlIdphoto.setVisibility(View.VISIBLE);
        switch (itemType) {
            case TYPE1:
                if (item != null) {
                    TextPaint tp1 = holder.ltvName.getPaint();
                    TextPaint tp2 = holder.tvName.getPaint();
                    tp1.setFakeBoldText(true);
                    tp2.setFakeBoldText(true);
                    holder.ltvName.setText(listIdphotos.get(position * 2).getName());
                    holder.tvName.setText(listIdphotos.get(position * 2 + 1).getName());
                    // Each size is width and height joined by a carriage-return-wrapped ×, so 295
                    // and 413 give 295\r×\r413px. An exception here is swallowed and keeps the
                    // texts set so far.
                    try {
                        holder.ltvDescMen.setText(listIdphotos.get(position * 2).getPWidth() + "\r×\r" + listIdphotos.get(position * 2).getPHeight() + "px");
                        holder.ltvDescSize.setText(listIdphotos.get(position * 2).getMWidth() + "\r×\r" + listIdphotos.get(position * 2).getMHeight() + "mm");

                        holder.tvDescMen.setText(listIdphotos.get(position * 2 + 1).getPWidth() + "\r×\r" + listIdphotos.get(position * 2 + 1).getPHeight() + "px");
                        holder.tvDescSize.setText(listIdphotos.get(position * 2 + 1).getMWidth() + "\r×\r" + listIdphotos.get(position * 2 + 1).getMHeight() + "mm");
                    } catch (Exception e) {
                    }
                }
                break;
            case TYPE2:
                if (item != null) {
                    TextPaint tp = holder.ltvName.getPaint();
                    tp.setFakeBoldText(true);
                    if (!StringUtils.isEmpty(listIdphotos.get(position * 2).getName())) {
                        holder.ltvName.setText(listIdphotos.get(position * 2).getName());
                    } else {
                        holder.ltvName.setText("");
                    }
                    try {
                        holder.ltvDescMen.setText(listIdphotos.get(position * 2).getPWidth() + "\r×\r" + listIdphotos.get(position * 2).getPHeight() + "px");
                        holder.ltvDescSize.setText(listIdphotos.get(position * 2).getMWidth() + "\r×\r" + listIdphotos.get(position * 2).getMHeight() + "mm");
                    } catch (Exception e) {
                    }
                }
                // On this row the right block's index, position * 2 + 1, equals the list size, so
                // the block is hidden but still keeps its place in the layout.
                holder.rlIdphoto.setVisibility(View.INVISIBLE);
                break;
        }
        holder.rlIdphoto.setTag(position * 2 + 1);
        holder.rlIdphoto.setOnClickListener(this);
        holder.rlIdphoto.setOnLongClickListener(this);

        holder.leftLayout.setTag(position * 2);
        holder.leftLayout.setOnClickListener(this);
        holder.leftLayout.setOnLongClickListener(this);

    }

    @Override
    public int getItemCount() {
        int rnum = listIdphotos.size() % 2;
        int pairCount = listIdphotos.size() / 2;
        if (rnum != 0) {
            rowCount = pairCount + 1;
            return pairCount + 1;
        }
        rowCount = pairCount;
        return pairCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 < rowCount) {
            return TYPE1;
        } else {
            if (listIdphotos.size() % 2 != 0) {
                return TYPE2;
            } else
                return TYPE1;
        }
    }

    @Override
    public void onClick(View v) {
        // Both blocks share this handler; the view id only decides whether the tagged list index
        // is forwarded, and with no listener the click is dropped.
        if (v.getId() == R.id.rlIdphoto) {
            if (onItemClickListener == null)
                return;
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
        if (v.getId() == R.id.llIdphoto) {
            if (onItemClickListener == null)
                return;
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener == null)
            return true;
        if (v.getId() == R.id.rlIdphoto) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        if (v.getId() == R.id.llIdphoto) {
            onItemClickListener.OnItemLongClick(v, (int) v.getTag());
        }
        return true;
    }
}
