/*
 * Lets the user drag out a target rectangle over the view and dismiss it through a close icon at
 * its top-right corner. Touch events record the press point and the current point, and onDraw
 * turns them into the rectangle r1 with a 50-pixel close area on its corner. A release spanning at
 * least 50 by 50 pixels is reported through the callback. After that, updateRect can move the box
 * from outside until the next touch.
 */
package com.galbedex.camerafpv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbedex.camerafpv.R;

/**
 * function：锁定目标框
 */
public class DetectionTargetView extends View {
    private final static int MIN_WIDTH = 50;
    private final static int MIN_HEIGHT = 50;
    /**
     * Set only after a confirmed release, and reset by every touch event and by clearTarget;
     * updateRect works only while it is set.
     */
    private boolean isCanUpdate = false;
    private boolean isCanShow = false;
    /**
     * True while a press that began on the close icon is held; moves are ignored during it.
     */
    private boolean isTouchClose = false;
    // activity 进行监听回调设置
    public OnConfirmTargetCallBack onConfirmTargetCallBack;
    private Paint paint;
    private Rect r1;
    private Rect close;
    private Rect closeSize;
    private Bitmap bmClose;
    private int w; // 记录框宽度
    private int h; // 记录框高度
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    public DetectionTargetView(Context context) {
        super(context);
        init();
    }


    public DetectionTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetectionTargetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bmClose = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_close);
        closeSize = new Rect();
        // Source bounds of the icon, which is scaled into the 50 by 50 close area when drawn.
        closeSize.right = bmClose.getWidth();
        closeSize.bottom = bmClose.getHeight();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        r1 = new Rect();
        close = new Rect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!this.isEnabled()) return false;
        // Any touch stops outside updates until a new box is confirmed.
        isCanUpdate = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // close keeps its position from the last draw, so the icon counts as hit only
                // while a box is shown.
                if (isCanShow && close.contains((int) event.getX(), (int) event.getY())) {
                    isTouchClose = true;
                } else {
                    // rect 不显示
                    isCanShow = false;
                    upX = upY = 0;
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Starting a new drag clears the old box, which also fires onClearTarget.
                    clearTarget();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchClose) {
                    return true;
                }
                isCanShow = true;
                upX = (int) event.getX();                // 记录当前触点坐标
                upY = (int) event.getY();
                // w and h are signed; dragging left or up makes them negative, and onDraw sorts
                // that out.
                w = upX - downX;            // 记录框宽度
                h = upY - downY;            // 记录框高度
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (close.contains((int) event.getX(), (int) event.getY()) && isTouchClose) {
                    // 点击了关闭 rect 不显示
                    isTouchClose = false;
                    clearTarget();
                    invalidate();
                    break;
                } else {
                    // 点击事件释放
                    isTouchClose = false;
                    isCanShow = true;
                    upX = (int) event.getX();                // 记录抬起点坐标
                    upY = (int) event.getY();
                    w = upX - downX; // 记录框宽度
                    h = upY - downY; // 记录框高度
                    // 如果 rect 不满足条件不显示并且失败回调监听
                    if (Math.abs(w) < MIN_WIDTH || Math.abs(h) < MIN_HEIGHT) {
                        clearTarget();
                        invalidate();
                        break;
                    }
                    isCanUpdate = true;
                    invalidate();
                    if (onConfirmTargetCallBack != null) {
                        // r1 is filled only in onDraw, so the rectangle passed here is the one
                        // from the last draw, not from this release.
                        onConfirmTargetCallBack.onConfirmTarget(getMeasuredWidth(), getMeasuredHeight(), getTargetRect());
                    }
                    break;
                }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCanShow) {
            canvas.drawColor(Color.parseColor("#00000000"));
            // Orders the edges so that left is never greater than right. A press at x 200 and a
            // release at x 100 give w = -100, so left = 100 and right = 100 + 100 = 200. The same
            // is done for top and bottom.
            if (w > 0) {
                // 向右拖动时
                r1.left = downX;
                r1.right = downX + w;
            } else {
                r1.left = upX;
                r1.right = upX - w;
            }
            if (h > 0) {
                // 向下拖动时
                r1.top = downY;
                r1.bottom = downY + h;
            } else {
                r1.top = upY;
                r1.bottom = upY - h;
            }
            // The close area is a fixed 50 by 50 pixels in the box's top-right corner.
            close.left = r1.right - 50;
            close.top = r1.top;
            close.right = r1.right;
            close.bottom = r1.top + 50;
            canvas.drawRect(r1, paint);
            canvas.drawBitmap(bmClose, closeSize, close, paint);
        } else {
            canvas.drawColor(Color.parseColor("#00000000"));
        }
    }

    public void updateRect(Rect rect) {
        // Ignored unless a box was confirmed and the view has not been touched since; the box is
        // rebuilt from the rect's edges and size.
        if (isCanUpdate) {
            upX = rect.right;
            upY = rect.bottom;
            downX = rect.left;
            downY = rect.top;
            w = rect.width(); // 记录框宽度
            h = rect.height(); // 记录框高度
            invalidate();
        }
    }

    public Rect getTargetRect() {
        // Returns a copy, so changing it does not move the drawn box.
        return new Rect(r1.left, r1.top, r1.right, r1.bottom);
    }

    public void clearTarget() {
        // Hides the box and notifies the callback even when no box was shown.
        isCanUpdate = false;
        isCanShow = false;
        if (onConfirmTargetCallBack != null) {
            onConfirmTargetCallBack.onClearTarget();
        }
        invalidate();
    }

    // activity 回调设置
    public void setConfirmTargetCallBack(OnConfirmTargetCallBack onConfirmTargetCallBack) {
        this.onConfirmTargetCallBack = onConfirmTargetCallBack;
    }

    public interface OnConfirmTargetCallBack {
        void onConfirmTarget(int width, int height, Rect rect);

        void onClearTarget();
    }
}
