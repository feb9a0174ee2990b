/*
 * Draws a crop-frame overlay sized to the view. Thin edge lines run in from each corner, leaving
 * gaps in the middle third of the top and bottom and in the middle fifth of the sides. Thicker
 * corner brackets sit over the corners. Size labels can appear in the gaps: pixels across the top,
 * pixels rotated down the left side, millimetres across the bottom, and millimetres rotated down
 * the right side. setPMWidthAnfHeight supplies these values and triggers a redraw; onDraw also
 * records the largest size the view has been drawn at.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telririx.lib.utils.DisplayUtils;

public class CropBorderView extends View {

    /**
     * One color is shared by the line, bracket and text paints.
     */
    private int fColor = 0xEF1F2339;
    private Paint fPaint;
    private Paint bfPaint;
    private Paint textPaint;

    private float blen;//裁剪框四个角的长度
    private float dp1;//线的宽度
    private float mdp;//margin

    /**
     * Offset added to a box's centerY to get a text baseline, so the label looks vertically
     * centered in that box; set in init.
     */
    private float distance;

    /**
     * These only grow, and are updated in onDraw, so they stay 0 until the first draw.
     */
    private int maxHeight=0;
    private int maxWidth=0;

    /**
     * Label values: pixel and millimetre width and height. A label is drawn only when its value is
     * greater than 0.
     */
    private int pWdith;
    private int pHeight;

    private int mWdith;
    private int mHeight;

    public CropBorderView(Context context) {
        super(context);
        init();
    }

    public CropBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CropBorderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // All geometry is built from dp1, so it scales with screen density; at density 3, dp1=3,
        // blen=84 and mdp=12.
        dp1 = DisplayUtils.dp2px(getContext(), 1);
        blen = dp1 * 28;
        mdp = dp1 * 4;
        fPaint = new Paint();
        fPaint.setColor(fColor);
        fPaint.setStyle(Paint.Style.FILL);
        fPaint.setStrokeWidth(dp1);

        bfPaint = new Paint();
        bfPaint.setColor(fColor);
        bfPaint.setStyle(Paint.Style.FILL);
        bfPaint.setStrokeWidth(dp1 * 3);

        textPaint=new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(dp1*1.2f);
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(),12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(fColor);
        Paint.FontMetrics fm=textPaint.getFontMetrics();
        // top is negative and bottom positive; for top=-30 and bottom=8 this gives 38/2-8=11, so
        // the baseline sits 11px below the box center.
        distance=(fm.bottom-fm.top)/2-fm.bottom;
    }

    /**
     * Pass 0 for any value to hide its label; invalidate schedules onDraw so the new text appears.
     */
    public void setPMWidthAnfHeight(int pWdith,int pHeight,int mWdith,int mHeight){
        this.pWdith=pWdith;
        this.pHeight=pHeight;
        this.mWdith=mWdith;
        this.mHeight=mHeight;
        invalidate();
    }

    /**
     * Inset of the thin lines from the view edge, truncated to int; at density 3 this is 12+3=15.
     */
    public int getPadding(){
        return (int)(mdp+dp1);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The recorded maximum never shrinks when the view later gets smaller.
        if(maxHeight<height){
            maxHeight=height;
        }
        if(maxWidth<width){
            maxWidth=width;
        }

        //界限线
        canvas.drawLine(dp1 + mdp, dp1 + mdp, dp1 + mdp, height * 2 / 5, fPaint);// 左上垂直线
        canvas.drawLine(dp1 + mdp, dp1 + mdp, width / 3, dp1 + mdp, fPaint);// 左上水平线

        // width and height are ints, so width/3, width*2/3 and the 2/5 and 3/5 breakpoints use
        // integer division before becoming float coordinates.
        canvas.drawLine(width * 2 / 3, dp1 + mdp, width - dp1 - mdp, dp1 + mdp, fPaint);// 右上水平线
        canvas.drawLine(width - dp1 - mdp, dp1 + mdp, width - dp1 - mdp, height * 2 / 5, fPaint);// 右上垂直线

        canvas.drawLine(dp1 + mdp, height * 3 / 5, dp1 + mdp, height - dp1 - mdp, fPaint);// 左下垂直线
        canvas.drawLine(dp1 + mdp, height - dp1 - mdp, width / 3, height - dp1 - mdp, fPaint);// 左下水平线

        canvas.drawLine(width * 2 / 3, height - dp1 - mdp, width - dp1 - mdp, height - dp1 - mdp, fPaint);// 右下水平线
        canvas.drawLine(width - dp1 - mdp, height * 3 / 5, width - dp1 - mdp, height - dp1 - mdp, fPaint);// 右下垂直线

        //边角
        canvas.drawLine(dp1 + mdp, mdp, dp1 + mdp, blen, bfPaint);// 左上垂直线
        // Brackets have fixed lengths set by blen, not by the view size; their outer ends start at
        // mdp, one dp1 further out than the thin lines.
        canvas.drawLine(mdp, dp1 + mdp, blen, dp1 + mdp, bfPaint);// 左上水平线

        canvas.drawLine(width - blen - dp1, dp1 + mdp, width - mdp, dp1 + mdp, bfPaint);// 右上水平线
        canvas.drawLine(width - dp1 - mdp, mdp, width - dp1 - mdp, blen, bfPaint);// 右上垂直线

        canvas.drawLine(dp1 + mdp, height - blen - dp1, dp1 + mdp, height - mdp, bfPaint);// 左下垂直线
        canvas.drawLine(mdp, height - dp1 - mdp, blen, height - dp1 - mdp, bfPaint);// 左下水平线

        canvas.drawLine(width - blen - dp1, height - dp1 - mdp, width - mdp, height - dp1 - mdp, bfPaint);//右下水平线
        canvas.drawLine(width - dp1 - mdp, height - blen - dp1, width - dp1 - mdp, height - mdp, bfPaint);// 右下垂直线

        // The label is centered in a box spanning the top gap; at density 3, posY=(3+12)*2+3=33,
        // so the baseline is at 16.5+distance.
        if(pWdith>0) {
            float posY= (dp1 + mdp) * 2 + dp1;
            RectF rect = new RectF(width / 3, 0, width * 2 / 3, posY);
            float baseY = rect.centerY() + distance;
            canvas.drawText(pWdith+" px", rect.centerX(), baseY, textPaint);
        }
        if(pHeight>0) {
            float rotateX= dp1 + mdp+dp1*2;
            float rotateY= mdp + dp1+ height * 2 / 5+dp1*2;
            float posX= (dp1 + mdp) * 2 + dp1*4;
            // The canvas is rotated 90 degrees around a point just inside the top of the left gap,
            // so the rect below is in rotated coordinates and the text runs along the left edge.
            canvas.rotate(90, rotateX, rotateY);
            RectF rect = new RectF(0, height * 2 / 5, height * 1/ 5, posX + height * 2 / 5);
            float baseY = rect.centerY() + distance;
            canvas.drawText(pHeight+" px", rect.centerX(), baseY, textPaint);
            // Undoing the rotation is needed because the millimetre labels that follow are drawn
            // in unrotated coordinates.
            canvas.rotate(-90, rotateX, rotateY);
        }
        // posY here uses dp1*2 rather than dp1, so this box is slightly taller than the top one
        // and is measured up from the bottom edge.
        if(mWdith>0) {
            float posY= (dp1 + mdp) * 2 + dp1*2;
            RectF rect = new RectF(width / 3, height-posY, width * 2 / 3, height);
            float baseY = rect.centerY() + distance;
            canvas.drawText(mWdith+" mm", rect.centerX(), baseY, textPaint);
        }
        if(mHeight>0) {
            float rotateX= width-(dp1 + mdp)-dp1*1;
            float rotateY= height * 3 / 5-(mdp + dp1)-dp1*1;
            float posX= (dp1 + mdp) * 2 + dp1*2;
            canvas.rotate(90, rotateX, rotateY);
            RectF rect = new RectF(width-(height * 1/ 5)-dp1, height * 3 / 5-posX, width, height * 3 / 5);
            float baseY = rect.centerY() + distance;
            canvas.drawText(mHeight+" mm", rect.centerX(), baseY, textPaint);
            canvas.rotate(-90, rotateX, rotateY);
        }
    }

}
