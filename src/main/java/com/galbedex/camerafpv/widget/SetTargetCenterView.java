/*
 * Lets the user drag a rectangle over the image and reports it. ACTION_DOWN records one corner and
 * hides any earlier rectangle, and ACTION_MOVE tracks the opposite corner and redraws. ACTION_UP
 * or CANCEL sorts the corners and stores them in r1; if the rectangle is at least 50×50 px, it
 * passes the view size and a copy to OnConfirmTargetCallBack. While isUseCenterTracker is set,
 * each corner is clamped into tr, a centered area sized from tracker_w/tracker_h relative to
 * cam_w/cam_h.
 */
package com.galbedex.camerafpv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SetTargetCenterView extends ImageView {
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    /**
     * Signed during a drag and absolute after release. onDraw uses the sign to choose which corner
     * anchors the rectangle.
     */
    private int w;
    private int h;
    private static final int MIN_WIDTH=50;
    private static final int MIN_HEIGHT=50;

    public interface OnConfirmTargetCallBack{
        void onConfirmTarget(int width, int height, Rect rectBefore);
    }

    public OnConfirmTargetCallBack onConfirmTargetCallBack;
    public void setConfirmTargetCallBack(OnConfirmTargetCallBack onConfirmTargetCallBack){
        this.onConfirmTargetCallBack = onConfirmTargetCallBack;
    }

    private Paint paint;
    private Paint paint2;
    private Rect r1;
    /**
     * isCanUpdate marks a confirmed selection, and isCanShow decides whether onDraw draws the
     * rectangle.
     */
    private boolean isCanUpdate = false;
    private boolean isCanShow = false;

    private boolean isUseCenterTracker = true;
    private Rect tr;
    /**
     * Reference frame size against which tracker_w/tracker_h are scaled to view pixels.
     */
    private float cam_w = 1280;
    private float cam_h = 720;
    private int tracker_w = 400;
    private int tracker_h = 400;


    public SetTargetCenterView(Context context) {
        super(context);
        init();
    }

    public SetTargetCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetTargetCenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(Color.RED);//画笔颜色
        paint.setStrokeWidth(5);//画笔宽度
        paint.setStyle(Paint.Style.STROKE);//画笔风格，空心
        paint2 = new Paint();
        paint2.setAntiAlias(true);//抗锯齿
        paint2.setColor(Color.GREEN);//画笔颜色
        paint2.setStrokeWidth(5);
        paint2.setStyle(Paint.Style.STROKE);
        r1 = new Rect();
        tr = new Rect();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // For a 1920×1080 view, the half sizes are 400·1920/1280/2 = 300 and 400·1080/720/2 = 300,
        // so tr spans x 660..1260 and y 240..840.
        int halfW = (int) (tracker_w * width / cam_w / 2);
        int halfH = (int) (tracker_h * height / cam_h / 2);
        tr.set(width / 2 - halfW, height / 2 - halfH, width / 2 + halfW, height / 2 + halfH);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still sees every event. When the view is disabled, the event is not
        // consumed.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isCanShow = false;
                upX = 0;
                upY = 0;
                downX = (int) event.getX();
                downY = (int) event.getY();

                // Keeps the starting corner inside tr, so the whole selection stays in the
                // centered area.
                if (isUseCenterTracker) {
                    if (downX < tr.left) {
                        downX = tr.left;
                    }
                    if (downX > tr.right) {
                        downX = tr.right;
                    }
                    if (downY < tr.top) {
                        downY = tr.top;
                    }
                    if (downY > tr.bottom) {
                        downY = tr.bottom;
                    }
                }
                // Hides the previous rectangle until the finger moves.
                clearTarget();
                break;
            case MotionEvent.ACTION_MOVE:
                isCanShow = true;
                upX = (int) event.getX();
                upY = (int) event.getY();

                if (isUseCenterTracker) {
                    if (upX > tr.right) {
                        upX = tr.right;
                    }
                    if (upX < tr.left) {
                        upX = tr.left;
                    }
                    if (upY > tr.bottom) {
                        upY = tr.bottom;
                    }
                    if (upY < tr.top) {
                        upY = tr.top;
                    }
                }

                // Signed size, so a drag up or left gives negative values that onDraw handles.
                w = upX - downX;
                h = upY - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isCanShow = true;

                upX = (int) event.getX();
                upY = (int) event.getY();

                if (isUseCenterTracker) {
                    if (upX > tr.right) {
                        upX = tr.right;
                    }
                    if (upX < tr.left) {
                        upX = tr.left;
                    }
                    if (upY > tr.bottom) {
                        upY = tr.bottom;
                    }
                    if (upY < tr.top) {
                        upY = tr.top;
                    }
                }


                // The minimum size is checked against absolute sizes. Dragging from (300,400) to
                // (200,350) gives w 100 and h 50, which passes.
                w = Math.abs(upX - downX);
                h = Math.abs(upY - downY);

                // Swap so that down is the top-left and up the bottom-right corner
                if (upX < downX) {
                    int tempX = upX;
                    upX = downX;
                    downX = tempX;
                }
                if (upY < downY) {
                    int tempY = upY;
                    upY = downY;
                    downY = tempY;
                }
                invalidate();
                // Smaller selections stay drawn but trigger no callback.
                if (w >= MIN_WIDTH && h >= MIN_HEIGHT) {
                    isCanUpdate = true;
                    r1.set(downX, downY, upX, upY);
                    if (onConfirmTargetCallBack != null) {
                        // Passes the measured view size along with a copy from getTargetRect, so
                        // later changes to r1 do not alter what the receiver holds.
                        onConfirmTargetCallBack.onConfirmTarget(getMeasuredWidth(), getMeasuredHeight(), getTargetRect());
                    }
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCanShow) {
            canvas.drawColor(Color.parseColor("#00000000"));
            // Rebuilds r1 from an anchor corner and the signed size. For a negative width, right =
            // upX - w gives back downX. After release the corners are already sorted, so both
            // branches give the same rectangle.
            if (w > 0) {
                r1.left = downX;
                r1.right = downX + w;
            } else {
                r1.left = upX;
                r1.right = upX - w;
            }
            if (h > 0) {
                r1.top = downY;
                r1.bottom = downY + h;
            } else {
                r1.top = upY;
                r1.bottom = upY - h;
            }
            canvas.drawRect(r1, paint);
        } else {
            canvas.drawColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Returns a new Rect, so callers cannot change r1 through it.
     */
    public Rect getTargetRect() {
        return new Rect(r1.left, r1.top, r1.right, r1.bottom);
    }

    /**
     * Hides the rectangle and marks it unconfirmed. r1 keeps its old values until the next drag.
     */
    public void clearTarget() {
        isCanUpdate = false;
        isCanShow = false;
        invalidate();
    }

}
