/*
 * Draws a circular joystick: a background circle and a border around a drawing center, plus a
 * button that follows the finger. The button is either a filled circle or a scaled bitmap.
 * onTouchEvent sets mPosX/mPosY from the touch, clamps them around mCenterX/mCenterY and redraws.
 * getAngle and getStrength turn that offset into degrees and a 0–100 value. On ACTION_DOWN a
 * worker thread starts that posts onMove to the UI thread every mLoopInterval ms until ACTION_UP
 * or detach interrupts it. A two-finger hold with little movement fires
 * OnMultipleLongPressListener through a Handler.
 */
package com.galbedex.camerafpv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import io.github.controlwear.virtual.joystick.android.R;

public class RCJoystickView extends View implements Runnable{
    private static final int DEFAULT_SIZE = 200;
    private static final int DEFAULT_COLOR_BUTTON = Color.BLACK;
    private static final int DEFAULT_COLOR_BORDER = Color.TRANSPARENT;
    private static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;
    private static final int DEFAULT_WIDTH_BORDER = 3;

    private static final int DEFAULT_LOOP_INTERVAL = 50; 
    private static final boolean DEFAULT_AUTO_RECENTER_BUTTON = true;
    private static final boolean DEFAULT_BUTTON_STICK_TO_BORDER = false;
    private static final boolean DEFAULT_FIXED_CENTER = true;
    
    /**
     * Direction value for both axes. onTouchEvent pins Y to the center when the direction is
     * negative and pins X to the center when it is positive.
     */
    public static int BUTTON_DIRECTION_BOTH = 0;
    /**
     * Number of ACTION_MOVE events allowed after a second finger goes down before the pending
     * multiple-long-press callback is removed.
     */
    private static final int MOVE_TOLERANCE = 10;
    
    private Paint mPaintCircleButton;
    private Paint mPaintCircleBorder;
    private Paint mPaintBackground;
    private Bitmap mButtonBitmap;
    private Paint mPaintBitmapButton;

    private OnMoveListener mCallback;

    /**
     * Current button position in view pixels, in the same coordinates as MotionEvent.getX/getY.
     */
    private int mPosX = 0;  
    private int mPosY = 0;  
    /**
     * Point the button offset is measured from. It matches the drawing center unless mFixedCenter
     * is false, in which case each ACTION_DOWN moves it to the touch point.
     */
    private int mCenterX = 0;
    private int mCenterY = 0;

    private int mButtonRadius;  
    private int mBorderRadius;  

    /**
     * Where the circles are drawn. onDraw shifts the button by (mFixedCenter - mCenter), so a
     * floating center still renders around this point.
     */
    private int mFixedCenterX = 0;
    private int mFixedCenterY = 0;

    private boolean mFixedCenter;

    /**
     * Milliseconds the worker sleeps between onMove posts.
     */
    private long mLoopInterval = DEFAULT_LOOP_INTERVAL; 
    /**
     * Worker that repeats onMove. ACTION_DOWN replaces it with a new Thread, because a finished
     * Thread cannot be started again.
     */
    private Thread mThread = new Thread(this);

    private OnMultipleLongPressListener mOnMultipleLongPressListener;
    /**
     * Counts down on each move while two fingers are down; see the ACTION_MOVE case.
     */
    private int mMoveTolerance;
    private final Handler mHandlerMultipleLongPress = new Handler();
    private Runnable mRunnableMultipleLongPress;

    private boolean mAutoReCenterButton;
    private boolean mButtonStickToBorder;

    private int mButtonDirection = BUTTON_DIRECTION_BOTH;

    private boolean mEnabled;
    
    private float mButtonSizeRatio ;
    
    private float mBackgroundSizeRatio ;
    
    private boolean isXenabled =true;
    private boolean isYenabled =true;

    
    public RCJoystickView(Context context) {
        this(context, null);
    }

    public RCJoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int colorButton, colorBorder, colorBackground, borderWidth;
        Drawable buttonDrawable;

        // Attributes are read by index from the JoystickView styleable. The array must be
        // recycled, hence the finally block.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JoystickView,
                0, 0);

        try{

            colorButton = styledAttributes.getColor(5, DEFAULT_COLOR_BUTTON);
            colorBorder = styledAttributes.getColor(3, DEFAULT_COLOR_BORDER);
            colorBackground = styledAttributes.getColor(1, DEFAULT_BACKGROUND_COLOR);
            borderWidth = styledAttributes.getDimensionPixelSize(4, DEFAULT_WIDTH_BORDER);

            mFixedCenter = styledAttributes.getBoolean(11, DEFAULT_FIXED_CENTER);
            mAutoReCenterButton = styledAttributes.getBoolean(0, DEFAULT_AUTO_RECENTER_BUTTON);
            mButtonStickToBorder = styledAttributes.getBoolean(9, DEFAULT_BUTTON_STICK_TO_BORDER);
            buttonDrawable = styledAttributes.getDrawable(7);

            mEnabled = styledAttributes.getBoolean(10, true);
            
            // getFraction with base 1 returns the plain fraction. Both ratios are applied to half
            // the view's smaller side in onSizeChanged.
            mButtonSizeRatio = styledAttributes.getFraction(8,1,1, 0.25f);
            
            mBackgroundSizeRatio = styledAttributes.getFraction(2,1,1, 0.75f);
            
            mButtonDirection = styledAttributes.getInteger(6, BUTTON_DIRECTION_BOTH);

        } finally {
            styledAttributes.recycle();
        }

        mPaintCircleButton = new Paint();
        mPaintCircleButton.setAntiAlias(true);
        mPaintCircleButton.setColor(colorButton);
        mPaintCircleButton.setStyle(Paint.Style.FILL);

        // Only a BitmapDrawable can be used as the button image. Any other drawable leaves
        // mButtonBitmap null, and the plain circle is drawn instead.
        if((buttonDrawable != null) && (buttonDrawable instanceof BitmapDrawable)){
            mButtonBitmap = ((BitmapDrawable)buttonDrawable).getBitmap();
            mPaintBitmapButton = new Paint();
        }

        
        mPaintCircleBorder = new Paint();
        mPaintCircleBorder.setAntiAlias(true);
        mPaintCircleBorder.setColor(colorBorder);
        mPaintCircleBorder.setStyle(Paint.Style.STROKE);
        mPaintCircleBorder.setStrokeWidth(borderWidth);

        
        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setColor(colorBackground);
        mPaintBackground.setStyle(Paint.Style.FILL);

        // Posted with a delay when a second finger goes down, and removed if the fingers move or
        // lift too soon.
        mRunnableMultipleLongPress = new Runnable() {
            @Override
            public void run() {
                if(mOnMultipleLongPressListener != null){
                    mOnMultipleLongPressListener.onMultipleLongPress();
                    
                }
            }
        };
    }
    
    public RCJoystickView(Context context, AttributeSet attrs, int defStyleAttr) {  
        this(context, attrs);
    }  
  
    /**
     * Puts the button, the reference center and the drawing center at half the width. onMeasure
     * requests a square size, so that value serves both axes.
     */
    private void initPosition() {
        mPosX = this.getWidth() / 2;
        mCenterX = mPosX;
        mFixedCenterX = mPosX;

        mPosY = this.getWidth() / 2;
        mCenterY = mPosY;
        mFixedCenterY = mPosY;

    }
  
    @Override  
    protected void onDraw(Canvas canvas) {
        
        // Fills the background, then strokes the border at the same radius, so the border stays on
        // top.
        canvas.drawCircle(mFixedCenterX, mFixedCenterY, mBorderRadius, mPaintBackground);
        canvas.drawCircle(mFixedCenterX, mFixedCenterY, mBorderRadius, mPaintCircleBorder);
  
        if(mButtonBitmap != null){
            // drawBitmap takes the top-left corner, so the radius is subtracted to center the
            // image on the button position.
            canvas.drawBitmap(mButtonBitmap, mPosX + mFixedCenterX - mCenterX - mButtonRadius, mPosY + mFixedCenterY - mCenterY -
                    mButtonRadius, mPaintBitmapButton);
        } else{
            canvas.drawCircle(mPosX + mFixedCenterX - mCenterX, mPosY + mFixedCenterY - mCenterY, mButtonRadius, mPaintCircleButton);
        }
        
    }  
  
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);
        
        initPosition();

        // Radii come from half the smaller side. For a 200 px view with ratios 0.25 and 0.75, d/2
        // = 100, giving a button radius of 25 and a border radius of 75.
        int d = Math.min(w, h);
        mButtonRadius = (int) (d / 2 * mButtonSizeRatio);
        mBorderRadius = (int) (d / 2 *mBackgroundSizeRatio);
        
        if(mButtonBitmap != null){
            // Scales the image to the button diameter, 50 px for a 25 px radius.
            mButtonBitmap = Bitmap.createScaledBitmap(mButtonBitmap, mButtonRadius*2, mButtonRadius*2, true);
        }
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Uses the smaller of the two sizes so the view is square. An UNSPECIFIED axis counts as
        // DEFAULT_SIZE.
        int d = Math.min(measure(widthMeasureSpec), measure(heightMeasureSpec));
        setMeasuredDimension(d, d);  
    }  
  
    private int measure(int measureSpec) {  
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);  
        if (specMode == MeasureSpec.UNSPECIFIED) {  
            result = DEFAULT_SIZE;
        } else {  
            result = MeasureSpec.getSize(measureSpec);
        }  
        return result;  
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent e) {  
        
        // When disabled, the touch is still consumed but nothing moves.
        if(!mEnabled){
            return true;
        }
        
        // An axis switched off by enableX/enableY keeps its last position, for example one set by
        // moveX/moveY.
        if (isYenabled) {
            mPosY = (mButtonDirection < 0) ? mCenterY : (int) e.getY();
        }

        if (isXenabled) {
          mPosX = (mButtonDirection > 0) ? mCenterX : (int) e.getX();
        }
        
        
        // getAction is compared unmasked, so this runs only when the last pointer lifts. It stops
        // the repeat thread and reports the released position once.
        if(e.getAction() == MotionEvent.ACTION_UP) {
            
            if(mAutoReCenterButton){
                resetButtonPosition();
            } else{
                mPosX = mCenterX;
            }
            if(mThread.isAlive()){
                mThread.interrupt();
            }
            if(mCallback != null){
                mCallback.onMove(getAngle(), getStrength());
            }

        }

        // Any leftover worker is interrupted and a new one started, and the first position is
        // reported at once.
        if(e.getAction() == MotionEvent.ACTION_DOWN){
            if((mThread != null) && (mThread.isAlive())){
                mThread.interrupt();
            }
            mThread = new Thread(this);
            mThread.start();
            if(mCallback != null){
                mCallback.onMove(getAngle(), getStrength());

            }
        }

        // The masked action is needed here to see the pointer-down and pointer-up events of a
        // second finger.
        switch(e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // After a second finger sets the counter to 10, the tenth move removes the pending
                // callback. A hold that moves less than that lets it fire.
                mMoveTolerance--;
                if(mMoveTolerance == 0){
                    mHandlerMultipleLongPress.removeCallbacks(mRunnableMultipleLongPress);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger arms the callback, with twice the system long-press
                // timeout.
                if(e.getPointerCount() == 2){
                    mHandlerMultipleLongPress.postDelayed(mRunnableMultipleLongPress, ViewConfiguration.getLongPressTimeout() * 2);
                    mMoveTolerance = MOVE_TOLERANCE;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // With a floating center, the first touch point becomes the reference, so strength
                // starts at 0 wherever the finger lands.
                if(!mFixedCenter){
                    mCenterX = mPosX;
                    mCenterY = mPosY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of the two fingers before the delay cancels the multiple long press.
                if(e.getPointerCount() == 2){
                    mHandlerMultipleLongPress.removeCallbacks(mRunnableMultipleLongPress);
                }
                break;
        }

        // Half side of the square inscribed in the border circle. A border radius of 75 gives
        // 75/√2 ≈ 53, so each axis offset is clamped to ±53.
        int abs = (int) ((float) mBorderRadius / (float) Math.sqrt(2));

        
        if(mPosX - mCenterX > abs){
            mPosX = mCenterX + abs;
        }
        if(mPosX - mCenterX < -abs){
            mPosX = mCenterX - abs;
        }
        if(mPosY - mCenterY > abs){
            mPosY = mCenterY + abs;
        }
        if(mPosY - mCenterY < -abs){
            mPosY = mCenterY - abs;
        }
        
        // With mButtonStickToBorder, any non-zero offset is scaled out onto the circle; for
        // example (30,40) with radius 75 becomes (45,60). The abs1 != 0 test avoids dividing by
        // zero at the center.
        double abs1 = Math.sqrt((mPosX - mCenterX) * (mPosX - mCenterX) + (mPosY - mCenterY) * (mPosY - mCenterY));  
        if(abs1 > mBorderRadius ||
                (mButtonStickToBorder && abs1 != 0)){
            mPosX = (int) ((mPosX - mCenterX) * mBorderRadius / abs1 + mCenterX);
            mPosY = (int) ((mPosY - mCenterY) * mBorderRadius / abs1 + mCenterY);
        }
        invalidate();  
   
        return true;
    }  

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeat thread once the view leaves the window, so no more onMove posts are
        // made.
        if(mThread.isAlive()){
            mThread.interrupt();
        }
    }

    public void enableX(boolean enabled) { isXenabled=enabled; }
  
    public void enableY(boolean enabled) { isYenabled=enabled; }
    
    
    
    /**
     * Places the button from code. x from -1 to 1 maps onto the inscribed-square half side; for
     * example x = 0.5 with abs 53 gives mCenterX + 26. Values beyond ±1 are clamped, and no redraw
     * is requested here.
     */
    public void moveX(float x) {
        int abs = (int) ((float) mBorderRadius / (float) Math.sqrt(2));
        mPosX= (int) (mCenterX+abs*x) ;
        if (mPosX - mCenterX > abs) {
            mPosX = mCenterX + abs;
        }
        if (mPosX - mCenterX < -abs) {
            mPosX = mCenterX - abs;
        }
       
    }
    
    /**
     * Same mapping for Y. Screen Y grows downward, so y = 1 puts the button below the center,
     * which getAngle reports as 270°.
     */
    public void moveY(float y) {
        int abs = (int) ((float) mBorderRadius / (float) Math.sqrt(2));
        mPosY= (int) (mCenterY+abs*y) ;
        if (mPosY - mCenterY > abs) {
            mPosY = mCenterY + abs;
        }
        if (mPosY - mCenterY < -abs) {
            mPosY = mCenterY - abs;
        }
       
    }
    
    
    public float getAngle() {
        float result;
        // The Y difference is flipped because screen Y grows downward, so up is 90°. atan2 returns
        // -180..180, and negative results are shifted; for example -90 becomes 270.
        result = (float) Math.toDegrees(Math.atan2(mCenterY - mPosY, mPosX - mCenterX));
        return (result < 0) ? (360 + result) : result;
    }

    public float getStrength() {
        // Distance as a percentage of the border radius, capped at 100. A distance of 50 with a
        // radius of 75 gives about 66.7.
        double abs = Math.sqrt((mPosX - mCenterX) * (mPosX - mCenterX) + (mPosY - mCenterY) * (mPosY - mCenterY));
        float result = (float) (100 * abs / mBorderRadius);
        

        if (result > 100) {
            result = 100;
        }else if(result < -100 ){
            result = -100;
        }
        return result;
    }

    public void resetButtonPosition(){
        mPosX = mCenterX;
        mPosY = mCenterY;
    }

    public int getButtonDirection(){
        return this.mButtonDirection;
    }

    @Override
    public boolean isEnabled(){
        return this.mEnabled;
    }

    public float getButtonSizeRatio(){
        return this.mButtonSizeRatio;
    }
    public float getmBackgroundSizeRatio(){
        return this.mBackgroundSizeRatio;
    }

    public boolean isAutoReCenterButton(){
        return this.mAutoReCenterButton;
    }

    public boolean isButtonStickToBorder(){
        return this.mButtonStickToBorder;
    }

    /**
     * Replaces the button image and scales it at once if the radius is already known. Otherwise
     * onSizeChanged scales it later.
     */
    public void setButtonDrawable(Drawable buttonDrawable){
        if((buttonDrawable != null) && (buttonDrawable instanceof  BitmapDrawable)){
            mButtonBitmap = ((BitmapDrawable) buttonDrawable).getBitmap();
            if(mButtonRadius != 0){
                mButtonBitmap = Bitmap.createScaledBitmap(mButtonBitmap, mButtonRadius * 2, mButtonRadius * 2, true);
            }
            if(mPaintBitmapButton != null){
                mPaintBitmapButton = new Paint();
            }
        }
    }

    public void setButtonColor(int color){
        mPaintCircleButton.setColor(color);
        invalidate();
    }
    
    public void setBorderColor(int color){
        mPaintCircleBorder.setColor(color);
        invalidate();  
    }
    /** Sets the background color. */
    @Override
    public void setBackgroundColor(int color){
        mPaintBackground.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mPaintCircleBorder.setStrokeWidth(width);
        invalidate();
    }

    public void setOnMoveListener(OnMoveListener listener){
        // Uses the default 50 ms repeat interval.
        setOnMoveListener(listener, DEFAULT_LOOP_INTERVAL);
    }

    /**
     * The worker reads the interval before each sleep, so a change takes effect on the next cycle.
     */
    public void setOnMoveListener(OnMoveListener listener, int repeatInterval){
        mCallback = listener;
        mLoopInterval = repeatInterval;
    }

    public void setOnMultiLongPressListener(OnMultipleLongPressListener listener){
        mOnMultipleLongPressListener = listener;
    }

    /**
     * Turning the fixed center on moves the button and both centers back to the middle.
     */
    public void setFixedCenter(boolean fixedCenter){
        if(fixedCenter){
            initPosition();
        }
        mFixedCenter = fixedCenter;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled){
        mEnabled = enabled;
    }

    /**
     * Values outside (0, 1] are ignored. The ratio only changes the radius at the next
     * onSizeChanged.
     */
    public void setButtonSizeRatio(float buttonSizeRatio){
        boolean validRatio = (buttonSizeRatio > 0.f) & (buttonSizeRatio <= 1.f);
        if(validRatio){
            mButtonSizeRatio = buttonSizeRatio;
        }
    }
    /**
     * Values outside (0, 1] are ignored. The border radius is recomputed only at the next
     * onSizeChanged.
     */
    public void setBackgroundSizeRatio(float backgroundSizeRatio){
        boolean validRatio = (backgroundSizeRatio > 0.f) & (backgroundSizeRatio <= 1.f);
        if(validRatio){
            
            mBackgroundSizeRatio = backgroundSizeRatio;
        }
    }

    public void setAutoReCenterButton(boolean autoReCenterButton){
        mAutoReCenterButton = autoReCenterButton;
    }

    public void setButtonStickToBorder(boolean buttonStickToBorder){
        mButtonStickToBorder = buttonStickToBorder;
    }

    /**
     * Read by onTouchEvent on each event: negative locks Y, positive locks X, and 0 moves both
     * axes.
     */
    public void setButtonDirection(int buttonDirection){
        mButtonDirection = buttonDirection;
    }

    public interface OnMoveListener {
        void onMove(float angle, float strength);
    }

    public interface OnMultipleLongPressListener {
        void onMultipleLongPress();
    }


    /**
     * Runs on mThread. It posts onMove with the current angle and strength to the UI thread, then
     * sleeps. An interrupt either ends the loop test or throws from sleep, and both stop the loop.
     */
    @Override
    public void run() {
        while(!Thread.interrupted()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if(mCallback != null) {
                        mCallback.onMove(RCJoystickView.this.getAngle(), RCJoystickView.this.getStrength());
                    }
                }
            });
            try {
                Thread.sleep(mLoopInterval);
            } catch (InterruptedException e) {
                break;
            }
        }
    }



}
