/*
 * Draws a circular percentage ring: a green arc over a gray track, starting at 12 o'clock and
 * running clockwise. The percent text sits below the centre, with an optional title above it.
 * Sizes come from styled attributes read by index. onSizeChanged computes the radius, arc bounds
 * and text baselines that onDraw relies on, so drawing assumes a size pass has happened. Setters
 * store values and schedule a redraw.
 */
package com.galbedex.camerafpv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galbedex.camerafpv.R;
import com.galbedex.camerafpv.utils.LibKit;

public class SlidingDialProgress extends View {
    /**
     * Percent maps to degrees as percent*360/100, so 25 gives 90 degrees.
     */
    private final float mMaxValue = 100.0f; // 最大值

    private final float mStartAngle = 270.0f; // 起始角度
    private final float mSweepAngle = 360.0f; // 扫过角度
    private int mDialIntervalDegree; // 刻度间隔
    private float mArcWidth; // 圆环的宽度、刻度的长度
    private float mDialWidth; // 刻度线的宽度
    private float mTitleSize; // 圆环中的标题文本尺寸
    private float mValueSize; // 圆环中进度值的文本尺寸
    private boolean withDial;

    private float mValueOffset; // 进度值的竖直偏移量
    private float mTitleOffset; // 圆环中的标题竖直偏移量
    private Paint mArcPaint; // 画圆环的画笔
    private Paint mBgArcPaint; // 画圆环背景的画笔
    private Paint mDialPaint; // 画刻度线的画笔
    private TextPaint mTitlePaint; // 圆环中的标题画笔
    private TextPaint mValuePaint; // 圆环中进度值的画笔
    private RectF mRectF; // 圆环的外接矩形
    private Point mCenterPoint; // 圆的中心点
    private int mDefaultSize; // view默认大小
    private float mRadius; // 圆的半径

    private int mPercent; // 当前百分比值
    private CharSequence mTitle; //当前标题

    public SlidingDialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tick marks in onDraw are drawn only when this flag is true.
        this.withDial=false;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Default size in pixels, rounded: 150dp at density 2.0 gives (int)(300+0.5)=300.
        mDefaultSize = dp2px(LibKit.INSTANCE.getContext(), 150.0f);
        mRectF = new RectF();
        mCenterPoint = new Point();
        initConfig(context, attrs);
        initPaint();
    }

    private void initConfig(Context context, AttributeSet attrs) {
        // Values are read by position in the styleable array, so these indices must match the
        // order of its attributes. Defaults from getDimension come back unchanged, so 15 and 2
        // here are pixels, not dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.sliding_dial_progress_field);
        mValueSize = typedArray.getDimension(4, 15.0f);
        mDialIntervalDegree = typedArray.getInt(1, 10);
        mTitleSize = typedArray.getDimension(3, 15.0f);
        mArcWidth = typedArray.getDimension(0, 15.0f);
        mDialWidth = typedArray.getDimension(2, 2.0f);
        typedArray.recycle();
    }

    private void initPaint() {
        mTitlePaint = getTextPaint(mTitleSize);
        mValuePaint = getTextPaint(mValueSize);

        mArcPaint = getLinePaint(Color.GREEN, mArcWidth, true);
        mBgArcPaint = getLinePaint(Color.GRAY, mArcWidth, true);
        mDialPaint = getLinePaint(Color.WHITE, mDialWidth, false);
    }

    private TextPaint getTextPaint(float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        return textPaint;
    }

    /**
     * Only arc paints get STROKE and a BUTT cap, so arc ends are cut square at the exact progress
     * angle.
     */
    private Paint getLinePaint(int color, float strokeWidth, boolean isArcPaint) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        if (isArcPaint) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.BUTT);
        }
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMeasuredSize = measure(widthMeasureSpec);
        int heightMeasuredSize = measure(heightMeasureSpec);
        setMeasuredDimension(widthMeasuredSize, heightMeasuredSize);
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the default by the available space, and any other
     * mode uses the default. Example: wrap_content with 200px available and a 300px default gives
     * 200.
     */
    private int measure(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else {
            return specMode == MeasureSpec.AT_MOST ? Math.min(mDefaultSize, specSize) : mDefaultSize;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Leaves room for the ring's thickness on both sides. Example: a 300x300 view with no
        // padding and a 15px arc gives diameter 270, so radius 135.
        int diameter = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (int)mArcWidth * 2,
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - (int)mArcWidth * 2);
        // diameter/2 is integer division, so an odd diameter loses half a pixel before being
        // stored as float.
        mRadius = diameter / 2;
        mCenterPoint.x = getMeasuredWidth() / 2;
        mCenterPoint.y = getMeasuredHeight() / 2;

        // The bounds extend half the stroke past the radius. A stroke centred on this oval then
        // spans from radius to radius+arcWidth, where the tick lines also start and end. Example:
        // centre 150 and radius 135 give a left edge of 7.5.
        mRectF.left = mCenterPoint.x - mRadius - mArcWidth / 2;
        mRectF.top = mCenterPoint.y - mRadius - mArcWidth / 2;
        mRectF.right = mCenterPoint.x + mRadius + mArcWidth / 2;
        mRectF.bottom = mCenterPoint.y + mRadius + mArcWidth / 2;

        // Value text sits 22% of the radius below centre and the title 22% above. The baseline
        // offset shifts each so its glyphs are centred on that line.
        mValueOffset = mCenterPoint.y + mRadius * 0.22f + getBaselineOffsetFromY(mValuePaint);
        mTitleOffset = mCenterPoint.y - mRadius * 0.22f + getBaselineOffsetFromY(mTitlePaint);
    }

    private float getBaselineOffsetFromY(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Half the gap between ascent and descent. Adding it to a y makes that y the visual middle
        // of the text. Example: ascent -14 and descent 4 give 5.
        return (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: 40 percent gives 144 degrees.
        float progressDegree = mPercent * mSweepAngle / mMaxValue;

        { // 画圆弧
            canvas.save();
            // Rotating 270 degrees moves angle 0 from 3 o'clock to 12 o'clock. The gray track then
            // covers the part after the progress, and the green arc covers 0 to progressDegree.
            canvas.rotate(mStartAngle, mCenterPoint.x, mCenterPoint.y);
            canvas.drawArc(mRectF, progressDegree, mSweepAngle - progressDegree, false, mBgArcPaint);
            canvas.drawArc(mRectF, 0, progressDegree, false, mArcPaint);
            canvas.restore();
        }


        if(withDial) { // 画刻度线
            // With a 10-degree interval there are 36 steps; the loop draws 37 ticks, and the last
            // lands on the first. Each tick runs radially across the ring width, and the canvas
            // turns by one interval after each.
            int dialCount = (int) (mSweepAngle / mDialIntervalDegree);
            canvas.save();
            canvas.rotate(mStartAngle, mCenterPoint.x, mCenterPoint.y);
            for (int i = 0; i <= dialCount; i++) {
                canvas.drawLine(mCenterPoint.x + mRadius, mCenterPoint.y, mCenterPoint.x + mRadius + mArcWidth, mCenterPoint.y, mDialPaint);
                canvas.rotate(mDialIntervalDegree, mCenterPoint.x, mCenterPoint.y);
            }
            canvas.restore();

        }

        // 画百分比进度值
        canvas.drawText(mPercent + "%", mCenterPoint.x, mValueOffset, mValuePaint);
        // 画标题
        if (mTitle != null) {
            canvas.drawText(mTitle.toString(), mCenterPoint.x, mTitleOffset, mTitlePaint);
        }
    }

    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 设置标题并重绘
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        invalidate();
    }

    public void setProgress(int percent) {
        mPercent = percent;
        invalidate();
    }

    /**
     * Sets both values together so one redraw shows the new title and progress.
     */
    public void setProgress(CharSequence title, int percent) {
        mTitle = title;
        mPercent = percent;
        invalidate();
    }
}
