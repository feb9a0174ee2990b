/*
 * Binds a list of Colors to rows built from the layout passed to the constructor, writing each
 * item's name into the text view with id tvcolorTitle. Each inflated row keeps a ViewHolder in its
 * tag, so a recycled row skips the findViewById lookup.
 */
package com.telririx.first.idphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telririx.first.idphoto.R;

import java.util.List;

/**
 * 背景颜色适配器
 *
 */
public class ColorAdapter extends ArrayAdapter<Colors> {
    private int resourceID;

    /**
     * 构造函数
     */
    public ColorAdapter(Context context, int textViewResourceID, List<Colors> colorsList) {
        super(context, textViewResourceID, colorsList);
        // Kept so getView inflates the same layout the super constructor received; that layout
        // must contain tvcolorTitle, or setText fails on a null view.
        resourceID = textViewResourceID;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Colors colors = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceID, null);
            viewHolder = new ViewHolder();
            viewHolder.colorName = (TextView) convertView.findViewById(R.id.tvcolorTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.colorName.setText(colors.getName());
        return convertView;
    }

    class ViewHolder {
        TextView colorName;//颜色描述
    }
}
