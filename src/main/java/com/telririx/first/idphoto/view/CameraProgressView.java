/*
 * Custom View that draws a horizontal bar: a dark rounded track across the padded width, centred
 * vertically, with a rounded fill drawn over it whose right edge follows progress. setProgress and
 * setStatus only store their value and call invalidate, so the change shows on the next onDraw.
 */
package com.telririx.first.idphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan's progress: a rounded bar filled up to progress/100 (values past 100 show full). After
 * setStatus(false) the fill turns red to tell the scan failed.
 */
public class CameraProgressView extends View {

    private static final int MAX_PROGRESS = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private boolean status = true;

    public CameraProgressView(Context context) {
        this(context, null);
    }

    public CameraProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped into 0..100, e.g. 150 becomes 100 and -5 becomes 0, so the fill never runs past
        // the track.
        this.progress = Math.max(0, Math.min(progress, MAX_PROGRESS));
        invalidate();
    }

    /** false marks the scan as failed. */
    public void setStatus(boolean status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The bar is 10 dp tall, from centre minus 5 dp to centre plus 5 dp, and a corner radius
        // of half the height makes its ends fully round.
        float radius = 5 * density;
        float top = getHeight() / 2f - radius;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        paint.setColor(0xff303135);
        rect.set(left, top, left + width, top + 2 * radius);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(status ? 0xff1e57fa : 0xfffd3456);
        // Fill width is proportional: with a track 300 px wide and progress 40, right = left + 300
        // * 40 / 100 = left + 120.
        rect.right = left + width * progress / MAX_PROGRESS;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
