/*
 * A touch overlay that lets the user drag out a rectangle, r1, to pick a target over a camera
 * picture. When the centre tracker is on, the drag is kept inside a centred box, tr. onDraw works
 * out that box from the tracker-to-camera size ratios, so touch bounds depend on an earlier draw.
 * When the finger lifts, a selection of at least MIN_WIDTH by MIN_HEIGHT pixels goes to the
 * confirm callback in view coordinates. External code can also push a confirmed area or a tracking
 * result scaled from image pixels. A tracking result is drawn as four green rounded corner
 * brackets.
 */
package com.galbedex.camerafpv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galbedex.camerafpv.enums.SelectDeviceEnum;
import com.galbedex.camerafpv.helper.CacheHelper;
import com.galbedex.rcsdk.common.payload.AITarget;
import com.galbedex.rcsdk.common.payload.VideoStreamType;

public class SetTargetView extends View {
    /**
     * Smallest drag size, in view pixels, that counts as a target on release; anything smaller is
     * drawn but never reported.
     */
    private static final int MIN_WIDTH = 50, MIN_HEIGHT = 50;
    public OnConfirmTargetCallBack onConfirmTargetCallBack;
    private int downX, downY, upX, upY, w, h;
    private boolean isCanUpdate = false;
    private boolean isCanShow = false;
    private boolean hasTrackResult;
    private Paint paint, paint2;
    private Rect r1, tr, crossRect;
    private Drawable crossDrawable;
    /**
     * Stays true unless changed elsewhere, so drags are limited to tr.
     */
    private boolean isUseCenterTracker = true;
    /**
     * Camera frame size used only as the denominator when scaling the tracker box to the view.
     */
    private float cam_w = 1280;//相机画面宽
    private float cam_h = 720;//相机画面高
    /**
     * Tracker area in camera pixels; with the 1280x720 frame this gives a box 720/1280 of the view
     * width and the full view height.
     */
    private int tracker_w = 720;
    private int tracker_h = 720;

    private boolean isTestAI = false;
    private int mdevid;
    private VideoStreamType mvideoType;
    private int mnum;
    private AITarget[] mAITargets;

    public SetTargetView(Context context) {
        super(context);
        init();
    }

    public SetTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetTargetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.GREEN);
        paint2.setStrokeWidth(12);
        paint2.setStyle(Paint.Style.STROKE);

        r1 = new Rect();
        tr = new Rect();
        crossRect = new Rect();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);

        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Hides the box until the finger moves or lifts, and clears the last end point.
                isCanShow = false;
                upX = 0;
                upY = 0;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Before the first onDraw, tr is all zeros, so any touch with x or y above 0 is
                // rejected. Returning false on DOWN also means this view gets no more events for
                // that gesture.
                if (isUseCenterTracker) {
                    if (downX < tr.left)
                        return false;
                    if (downX > tr.right)
                        return false;
                    if (downY < tr.top)
                        return false;
                    if (downY > tr.bottom)
                        return false;
                }
                // w and h here still hold the previous gesture's size, but clearTarget hides the
                // result until the next MOVE or UP rebuilds it.
                touchValueToRect();
                clearTarget();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isCanShow = true;
                upX = (int) event.getX();
                upY = (int) event.getY();
                // The end point is clamped to tr rather than rejected, so a drag that leaves the
                // box stops at its edge.
                if (isUseCenterTracker) {
                    if (upX > tr.right)
                        upX = tr.right;
                    if (upX < tr.left)
                        upX = tr.left;
                    if (upY > tr.bottom)
                        upY = tr.bottom;
                    if (upY < tr.top)
                        upY = tr.top;
                }
                // Absolute sizes feed the minimum-size test below; the swaps then make downX/downY
                // the top-left and upX/upY the bottom-right.
                w = Math.abs(upX - downX);
                h = Math.abs(upY - downY);

                // Example: down (300,200), up (100,260) gives w=200 and h=60. After the swap,
                // downX=100 and upX=300, so touchValueToRect yields r1=(100,200,300,260).
                if (upX < downX) {
                    int temp1 = upX;
                    upX = downX;
                    downX = temp1;
                }
                if (upY < downY) {
                    int temp1 = upY;
                    upY = downY;
                    downY = temp1;
                }

                touchValueToRect();
                // On success the callback receives the measured view size with a copy of r1, so
                // the listener can scale the rectangle to its own resolution.
                if (w >= MIN_WIDTH && h >= MIN_HEIGHT) {
                    isCanUpdate = true;
                    if (onConfirmTargetCallBack != null) {
                        if (isUseCenterTracker) {
                            onConfirmTargetCallBack.onConfirmTarget(getMeasuredWidth(), getMeasuredHeight(), getTargetRect());
                        } else
                            onConfirmTargetCallBack.onConfirmTarget(getMeasuredWidth(), getMeasuredHeight(), getTargetRect());
                    }
                }
                // For these device settings types the box is hidden right after it is reported;
                // the callback has already fired.
                if (CacheHelper.INSTANCE.getSettingsType() == SelectDeviceEnum.C11 ||
                        CacheHelper.INSTANCE.getSettingsType() == SelectDeviceEnum.C12 ||
                        CacheHelper.INSTANCE.getSettingsType() == SelectDeviceEnum.C13 ||
                        CacheHelper.INSTANCE.getSettingsType() == SelectDeviceEnum.C14) {
                    clearTarget();
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                isCanShow = true;
                upX = (int) event.getX();
                upY = (int) event.getY();
                if (isUseCenterTracker) {
                    if (upX > tr.right)
                        upX = tr.right;
                    if (upX < tr.left)
                        upX = tr.left;
                    if (upY > tr.bottom)
                        upY = tr.bottom;
                    if (upY < tr.top)
                        upY = tr.top;
                }
                // Signed sizes are kept during a drag so touchValueToRect can tell the drag
                // direction.
                w = upX - downX;
                h = upY - downY;
                touchValueToRect();
                invalidate();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Normalises the start point plus signed w/h into r1. Example: start (300,200) dragged to
     * (100,260) gives w=-200, so left=upX=100 and right=100+200=300. When w or h is 0, the upX/upY
     * branch gives a zero-width edge at the current point.
     */
    private void touchValueToRect() {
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
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isUseCenterTracker) {
            // tracker_w/cam_w is float division. Example: a 1920x1080 view gives
            // tw=1920*0.5625=1080 and th=1080. Centring gives tr=(420,0,1500,1080).
            int tw = (int) (getMeasuredWidth() * (tracker_w / cam_w));
            int th = (int) (getMeasuredHeight() * (tracker_h / cam_h));
            int left = (int) (getMeasuredWidth() * 0.5 - tw * 0.5);
            int top = (int) (getMeasuredHeight() * 0.5 - th * 0.5);
            tr.left = left;
            tr.top = top;
            tr.right = left + tw;
            tr.bottom = top + th;
        }
        // When isCanShow is false nothing but the background colour is drawn, so r1 and crossRect
        // keep their values and reappear once shown again.
        if (isCanShow) {
            canvas.drawColor(Color.parseColor("#00000000"));
            canvas.drawRect(r1, paint);
            if (hasTrackResult) {
                // The same rounded rectangle is drawn four times, each clipped to a 40x40 corner
                // square. Only the corners show, which forms brackets around the tracked object.
                canvas.save();
                canvas.clipRect(crossRect.left, crossRect.top, crossRect.left + 40, crossRect.top + 40);
                canvas.drawRoundRect(crossRect.left, crossRect.top, crossRect.right, crossRect.bottom, 15, 15, paint2);
                canvas.restore();

                canvas.save();
                canvas.clipRect(crossRect.right - 40, crossRect.top, crossRect.right, crossRect.top + 40);
                canvas.drawRoundRect(crossRect.left, crossRect.top, crossRect.right, crossRect.bottom, 15, 15, paint2);
                canvas.restore();

                canvas.save();
                canvas.clipRect(crossRect.left, crossRect.bottom - 40, crossRect.left + 40, crossRect.bottom);
                canvas.drawRoundRect(crossRect.left, crossRect.top, crossRect.right, crossRect.bottom, 15, 15, paint2);
                canvas.restore();

                canvas.save();
                canvas.clipRect(crossRect.right - 40, crossRect.bottom - 40, crossRect.right, crossRect.bottom);
                canvas.drawRoundRect(crossRect.left, crossRect.top, crossRect.right, crossRect.bottom, 15, 15, paint2);
                canvas.restore();
            }
        } else {
            canvas.drawColor(Color.parseColor("#00000000"));
        }
    }


    /**
     * Returns a copy, so callers cannot change the drawn rectangle through it.
     */
    public Rect getTargetRect() {
        return new Rect(r1.left, r1.top, r1.right, r1.bottom);
    }

    public Rect getCenterRect() {
        return new Rect(tr.left, tr.top, tr.right, tr.bottom);
    }

    public void setAITargets(boolean istest, int devid, VideoStreamType videoType, int num, AITarget[] aiTargets) {
        isTestAI = istest;
        mdevid = devid;
        mvideoType = videoType;
        mnum = num;
        mAITargets = aiTargets;
        invalidate();
    }

    /**
     * Takes view-space coordinates as given, with no scaling or clamping to tr.
     */
    public void setTargetRect(Rect rect) {
        r1.left = rect.left;
        r1.top = rect.top;
        r1.right = rect.right;
        r1.bottom = rect.bottom;
        isCanUpdate = true;
        isCanShow = true;
        invalidate();
    }

    /**
     * Hides both the selection and any tracking brackets; the rectangles keep their coordinates.
     */
    public void clearTarget() {
        isCanUpdate = false;
        isCanShow = false;
        hasTrackResult = false;
        invalidate();
    }

    public void clearTrackResult() {
        hasTrackResult = false;
        invalidate();
    }

    //内置跟踪器画十字画面

    /**
     * @param w         跟踪结果的图片宽
     * @param h         跟踪结果的图片高
     * @param axis_x    十字左顶点的x
     * @param axis_y    十字左顶点的y
     * @param axis_end_x 十字右下点的x
     * @param axis_end_y 十字右下点的y
     */
    public void setTargetCrosshairs(int w, int h, int axis_x, int axis_y, int axis_end_x, int axis_end_y) {
        // Scales from the w x h result image to the view. Example: w=1280 and view width 1920 give
        // cw≈0.667, so axis_x=640 maps to 960. Before the view is measured, its size is 0 and
        // every coordinate becomes 0.
        float cw = (float) w / (float) getMeasuredWidth();
        float ch = (float) h / (float) getMeasuredHeight();
        crossRect.left = (int) (axis_x / cw);
        crossRect.top = (int) (axis_y / ch);
        crossRect.right = (int) (axis_end_x / cw);
        crossRect.bottom = (int) (axis_end_y / ch);
        hasTrackResult = true;
        invalidate();
    }

    /**
     * Same image-to-view scaling as setTargetCrosshairs. It then shows the area, drops any
     * tracking brackets and reports the scaled rectangle through the callback, just like a
     * finished drag, without the minimum-size test.
     */
    public void setConfirmTarget(int w, int h, Rect area) {
        float cw = (float) w / (float) getMeasuredWidth();
        float ch = (float) h / (float) getMeasuredHeight();
        r1.left = (int) (area.left / cw);
        r1.top = (int) (area.top / ch);
        r1.right = (int) (area.right / cw);
        r1.bottom = (int) (area.bottom / ch);
        isCanShow = true;
        isCanUpdate = true;
        hasTrackResult = false;
        invalidate();

        if (onConfirmTargetCallBack != null) {
            if (isUseCenterTracker) {
                onConfirmTargetCallBack.onConfirmTarget(getMeasuredWidth(), getMeasuredHeight(), getTargetRect());
            } else
                onConfirmTargetCallBack.onConfirmTarget(getMeasuredWidth(), getMeasuredHeight(), getTargetRect());
        }
    }

    public void setConfirmTargetCallBack(OnConfirmTargetCallBack callBack) {
        onConfirmTargetCallBack = callBack;
    }

    public interface OnConfirmTargetCallBack {
        void onConfirmTarget(int w, int h, Rect rect);
    }
}
