/*
 * A list row that inflates inch_item into itself and exposes a name and a description; the setters
 * ignore empty strings, setColor paints both texts one color, and recoveryColor restores their two
 * resource colors.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenmelin.base.util.StringUtils;
import com.telririx.first.idphoto.R;

public class InchItemView extends RelativeLayout {

    private TextView tvDesc, tvName;

    public InchItemView(Context context) {
        this(context, null);
    }

    public InchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.inch_item, this);

        tvDesc = findViewById(R.id.tvDesc);
        tvName = findViewById(R.id.tvName);
    }

    /**
     * Reverts to the default colors: colorAAA for the description and theme_black for the name.
     */
    public void recoveryColor() {
        if (tvDesc != null)
            tvDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAAA));
        if (tvName != null)
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_black));
    }

    public void setColor(int color) {
        if (tvDesc != null)
            tvDesc.setTextColor(color);
        if (tvName != null)
            tvName.setTextColor(color);
    }

    /**
     * Null or empty input is ignored, so the current text stays.
     */
    public void setName(String str) {
        if (tvName == null || StringUtils.isEmpty(str))
            return;
        tvName.setText(str);
    }

    public void setDesc(String str) {
        if (tvDesc == null || StringUtils.isEmpty(str))
            return;
        tvDesc.setText(str);
    }
}
