package com.telririx.first.idphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A colour swatch: a rectangle with rounded corners (setRadis, in dp) filled with the colour given
 * to setBackgroundColor, outlined by a thin grey border so that light colours stay visible.
 */
public class RadisBorderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int bgColor;
    private int radis;

    public RadisBorderView(Context context) {
        super(context);
    }

    public void setRadis(int radis) {
        this.radis = radis;
        invalidate();
    }

    /** Kept and drawn with the rounded corners instead of as a plain background. */
    @Override
    public void setBackgroundColor(int color) {
        bgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Corner radius in px; for example, radis 8 at density 2.75 gives 22px.
        float r = radis * density;
        // Inset by half the 1dp stroke so the border lies fully inside the view; at density 3 the
        // rect starts at 1.5px.
        rect.set(density / 2, density / 2, getWidth() - density / 2, getHeight() - density / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        // Fill first, then the stroke over its edge, so the grey border is not covered by the
        // colour.
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xffdddddd);
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
