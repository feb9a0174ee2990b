/*
 * A title bar that inflates header_view into itself, shows a bold title and an optional right-hand
 * text that stays hidden until set, and forwards taps on the back area and on the right text to an
 * OnHeaderListener.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririx.first.idphoto.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener {

    private View view;
    private LayoutParams layoutParams;

    private RelativeLayout rlAppBack;
    private TextView tvAppTitle;
    private TextView tvAppRight;

    private OnHeaderListener onHeaderListener;

    public void setOnHeaderListener(OnHeaderListener onHeaderListener) {
        this.onHeaderListener = onHeaderListener;
    }


    /**
     * Null or empty titles are ignored, and the previous text stays.
     */
    public void setAppTitle(String title){
        if(!TextUtils.isEmpty(title)&&tvAppTitle!=null){
            tvAppTitle.setText(title);
        }
    }

    /**
     * The right text becomes visible only when a non-empty string is passed; a later empty call
     * does not hide it again.
     */
    public void setAppRight(String nane){
        if(!TextUtils.isEmpty(nane)&&tvAppRight!=null){
            tvAppRight.setVisibility(VISIBLE);
            tvAppRight.setText(nane);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (onHeaderListener == null)
            return;
        if (v.getId() == R.id.rlAppBack) {
            onHeaderListener.onAppBack();
        } else if (v.getId() == R.id.tvAppRight) {
            onHeaderListener.onAppRight();
        }
    }

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is inflated without a parent, then given MATCH_PARENT params and added at the
        // end of the constructor, so it fills this layout.
        view = LayoutInflater.from(context).inflate(R.layout.header_view, null);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        rlAppBack = view.findViewById(R.id.rlAppBack);

        tvAppTitle = view.findViewById(R.id.tvAppTitle);
        tvAppRight = view.findViewById(R.id.tvAppRight);

        tvAppTitle.getPaint().setFakeBoldText(true);
        tvAppRight.setVisibility(GONE);

        rlAppBack.setOnClickListener(this);
        tvAppRight.setOnClickListener(this);

        addView(view);
    }

    /**
     * Callbacks for the back area and the right-hand text.
     */
    public interface OnHeaderListener {
        void onAppBack();
        void onAppRight();
    }
}
