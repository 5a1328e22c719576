/*
 * Draws a fixed crosshair in the view centre: four line segments leave a 20-pixel gap around a
 * filled dot of radius 5. The segment length is 5% of the shorter view side.
 */
package com.galbedex.camerafpv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galbedex.camerafpv.R;

public class SightView extends View {

    private Paint paint;
    private int color = Color.GREEN;

    public SightView(Context context) {
        super(context);
        init(context);
    }

    public SightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        // The accent colour from resources replaces the green default before any draw.
        color = context.getResources().getColor(R.color.colorAccent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        paint.setColor(color);
        paint.setStrokeWidth(5);

        // Example: a 1000x600 view gives len=30, so the top arm runs from cY-50 to cY-20. Because
        // the gap is a fixed 20 pixels, the arms overlap the dot area only when the view is very
        // small.
        float dis = 20, len = Math.min(width, height) * 0.05f;
        // Integer halving places the centre on a whole pixel; an odd width rounds down.
        int cX = width >> 1;
        int cY = height >> 1;
        canvas.drawLine(cX, cY - dis - len, cX, cY - dis, paint);
        canvas.drawLine(cX, cY + dis + len, cX, cY + dis, paint);
        canvas.drawLine(cX - dis - len, cY, cX - dis, cY, paint);
        canvas.drawLine(cX + dis + len, cY, cX + dis, cY, paint);
        canvas.drawCircle(cX, cY, 5, paint);
    }
}
