/*
 * Custom view that fills a shape in one opaque colour. The shape is a four-sided path whose top
 * edge spans the full width and whose bottom corners are pulled in by SPACE, with a rounded
 * rectangle inset by SPACE drawn over it. All four constructors call init, which sets SPACE from
 * DisplayUtils.dp2px for 10 and sets up the single fill paint.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telririx.lib.utils.DisplayUtils;

public class TrapezoidView extends View {
    private int bgColor = 0xFFE3EEFF;
    private Paint bgPaint;
    private float SPACE ;

    public TrapezoidView(Context context) {
        super(context);
        init();
    }

    public TrapezoidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrapezoidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrapezoidView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        SPACE = DisplayUtils.dp2px(getContext() ,10);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A new Path is built on each draw from the current width and height, so the shape follows
        // any size change.
        Path bgPath = new Path();
        bgPath.moveTo(0,0);
        bgPath.lineTo(width, 0);
        // Example: with width 300 and SPACE 30, the top edge runs from x 0 to x 300 and the bottom
        // corners sit near x 270 and x 30, so the shape narrows toward the bottom.
        bgPath.lineTo(width - SPACE, height - 2);
        bgPath.lineTo(SPACE,height - 3);
        bgPath.close();
        canvas.drawPath(bgPath,bgPaint);
        // The inset rectangle covers the full height between the two bottom corners with corner
        // radius 3, filling the middle under the slanted sides. This float overload of
        // drawRoundRect needs API level 21 or later.
        canvas.drawRoundRect(SPACE,0,width - SPACE,height, 3,3,bgPaint);

    }


}
