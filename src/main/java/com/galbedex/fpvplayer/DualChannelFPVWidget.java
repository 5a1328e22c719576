/*
 * Hosts two SkyFPVView2 players, each inside its own FrameLayout container, and arranges the
 * containers according to a ShowMode. In FLOAT mode the right container is a mini window in the
 * bottom-left corner, scaled by miniWindowSize and resized by dragging its corner handle. HALF and
 * FULL split the width at boundaryLinePosition, and ONLY_LEFT hides the right container.
 * swapFPVView moves each player into the other container and records this in leftIsMini;
 * setShowMode swaps them back whenever it leaves FLOAT. URLs, decoder settings and listeners are
 * only stored in fields until start() copies them into the players, so they must be set first.
 */
package com.galbedex.fpvplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 双通道视图小部件
 */
public class DualChannelFPVWidget extends FrameLayout {
    /**
     * Bounds for miniWindowSize as a fraction of the widget's width and height, inclusive at both
     * ends; setMiniWindowSize rejects values outside them, and so does the drag handler.
     */
    private static final float MINI_WINDOW_MIN = 0.3f;//小窗口最小比例
    private static final float MINI_WINDOW_MAX = 0.8f;//小窗口最大比例
    /**
     * leftFpv starts in leftFpvLayout and rightFpv in rightFpvLayout, but swapFPVView exchanges
     * them, so each name gives the stream a player plays, not the side where it sits.
     */
    private SkyFPVView2 leftFpv;
    /**
     * The URLs, decoder flag, transport, callbacks and rcType below are only stored here; start()
     * copies them into the players, so changes made after start() are not forwarded by this class.
     */
    private String leftUrl;
    private SkyFPVView2 rightFpv;
    private String rightUrl;
    private boolean useMediaCodec;
    private RtspTransport rtspTransport = RtspTransport.AUTO;
    /**
     * 左右分界线位置 0~1<br/>
     * SHOW_MODE=HALF/FULL：左侧布局宽度占整体宽度的比例<br/>
     */
    private float boundaryLinePosition = 0.5f;
    /**
     * 小窗口大小比例<br/>
     * SHOW_MODE=FLOAT
     */
    private float miniWindowSize = MINI_WINDOW_MIN;
    /**
     * True while leftFpv sits in the right-hand (mini) container, that is after an odd number of
     * swaps.
     */
    private boolean leftIsMini = false;
    private VideoDecoderCallBack leftVideoDecoderCallBack = null;
    private OnPlayerStateListener leftOnPlayerStateListener = null;
    private VideoDecoderCallBack rightVideoDecoderCallBack = null;
    private OnPlayerStateListener rightOnPlayerStateListener = null;
    private ShowMode showMode = ShowMode.FLOAT;
    /**
     * leftFpvLayout is added first and fills the widget; rightFpvLayout is added second so it
     * draws on top. onMeasure and onLayout size and place both containers and the players inside
     * them.
     */
    private FrameLayout leftFpvLayout;
    private FrameLayout rightFpvLayout;
    /**
     * touchLayout is a larger touch target that holds the smaller touchView icon at the top-right
     * corner of the right container; dragging it resizes the mini window.
     */
    private FrameLayout touchLayout;
    private ImageView touchView;
    /**
     * Scratch buffer for the widget's screen position, refilled on every touch event of the drag
     * handle.
     */
    private int[] widgetRawXY = new int[2];
    /**
     * Caller's click handler for the mini window; when it is non-null it replaces the default swap
     * in myMiniWindowClick.
     */
    private View.OnClickListener miniWindowClick;
    private int rcType = 0;
    /**
     * Installed on rightFpvLayout only in FLOAT mode. It reads miniWindowClick at click time, so a
     * handler set later still takes effect.
     */
    private OnClickListener myMiniWindowClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            OnClickListener click = getMiniWindowClick();
            if (click != null) {
                click.onClick(v);
            } else {
                swapFPVView();
            }
        }
    };

    public DualChannelFPVWidget(Context context) {
        this(context, null);
    }

    public DualChannelFPVWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DualChannelFPVWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 切换 leftFPV 和 rightFPV 的位置
     */
    public void swapFPVView() {
        //左在左布局,右在右布局
        if (leftIsMini) {
            // Undoes a previous swap: each player is removed from the container that holds it and
            // put back into its own.
            leftFpvLayout.removeView(rightFpv);
            rightFpvLayout.removeView(leftFpv);
            leftFpvLayout.addView(leftFpv);
            // Index 0 places the player beneath touchLayout, the other child of rightFpvLayout, so
            // the drag handle keeps drawing on top and receiving touches first.
            rightFpvLayout.addView(rightFpv, 0);
        } else {
        //左在右布局,右在左布局
            leftFpvLayout.removeView(leftFpv);
            rightFpvLayout.removeView(rightFpv);
            // addView without params reuses the layout params the player already carries, so
            // rightFpv keeps its END gravity inside the left container.
            leftFpvLayout.addView(rightFpv);
            rightFpvLayout.addView(leftFpv, 0);
        }
        leftIsMini = !leftIsMini;
    }

    /**
     * Runs once, from the constructor. It builds leftFpvLayout and rightFpvLayout as the direct
     * children and puts the drag handle inside rightFpvLayout after rightFpv.
     */
    private void initView() {
        //添加LeftFPV视图
        leftFpv = new SkyFPVView2(getContext());
        leftFpvLayout = new FrameLayout(getContext());
        leftFpvLayout.addView(leftFpv, new LayoutParams(-1, -1));
        //添加RightFPV视图
        rightFpv = new SkyFPVView2(getContext());
        //右侧布局，触摸时禁止父布局拦截事件
        rightFpvLayout = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Asks this widget and its ancestors not to intercept the gesture, so a touch that
                // starts in the mini window or on its handle is not taken over by an enclosing
                // parent.
                rightFpvLayout.getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
        };
        LayoutParams rightFpvLayoutParams = new LayoutParams(-1, -1);
        // END gravity aligns rightFpv to its container's right edge. In HALF mode the player is
        // measured wider than its container, so the right part of its picture is the part that
        // shows.
        rightFpvLayoutParams.gravity = Gravity.END;
        rightFpvLayout.addView(rightFpv, rightFpvLayoutParams);
        //添加拖动view
        touchView = new ImageView(getContext());
        //拖动view尺寸
        int touchViewWidthHeight = (int) getContext().getResources().getDimension(R.dimen.fpvplayer_touchview_size);
        LayoutParams touchViewLp = new LayoutParams(touchViewWidthHeight, touchViewWidthHeight);
        touchViewLp.gravity = Gravity.END | Gravity.TOP;
        //样式
        touchView.setBackgroundResource(R.drawable.fpvplayer_shape_bg_quarter_circle_leftbottom);
        touchView.setImageResource(R.drawable.fpvplayer_ic_open_in_full);
        int touchViewPadding = (int) getContext().getResources().getDimension(R.dimen.fpvplayer_touchview_padding);
        // Full padding on the left and bottom and a quarter on the top and right push the icon
        // toward the container's top-right corner.
        touchView.setPadding(touchViewPadding, touchViewPadding / 4, touchViewPadding / 4, touchViewPadding);

        //拖动区域尺寸
        int touchViewSize = (int) getContext().getResources().getDimension(R.dimen.fpvplayer_touchview_layout_size);
        touchLayout = new FrameLayout(getContext());
        LayoutParams touchLp = new LayoutParams(touchViewSize, touchViewSize);
        touchLp.gravity = Gravity.END | Gravity.TOP;
        touchLayout.addView(touchView, touchViewLp);
        rightFpvLayout.addView(touchLayout, touchLp);
        addView(leftFpvLayout, new LayoutParams(-1, -1));
        LayoutParams lp = new LayoutParams(-1, -1);
        lp.gravity = Gravity.END;
        addView(rightFpvLayout, lp);
        // showMode still holds its field default, FLOAT, at this point, so the widget starts with
        // a clickable mini window and a visible handle; setShowMode repeats this setup for later
        // mode changes.
        if (showMode == ShowMode.FLOAT) {
            rightFpvLayout.setOnClickListener(myMiniWindowClick);
            touchLayout.setVisibility(VISIBLE);
        } else {
            touchLayout.setVisibility(GONE);
        }
        //处理touchLayout的move事件
        touchLayout.setOnTouchListener(new OnTouchListener() {
            // Drag state kept between the events of one gesture: the finger's starting raw X, and
            // the mini window's screen position read at touch down.
            int downRawX = 0;
            int[] miniLayoutRawXY = new int[2];
            int miniLayoutStartTouchX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downRawX = (int) event.getRawX();
                    rightFpvLayout.getLocationOnScreen(miniLayoutRawXY);
                    // The mini window's right edge on screen at touch down; the handle sits on
                    // this edge, so moving the edge by the finger's offset keeps it under the
                    // finger.
                    miniLayoutStartTouchX = miniLayoutRawXY[0] + rightFpvLayout.getMeasuredWidth();
                }
                getLocationOnScreen(widgetRawXY);
                // Finger position mapped onto the mini window's right edge. Because the mini
                // window starts at the widget's left edge in FLOAT mode, that edge's offset
                // divided by the widget width is the size ratio.
                int tx = miniLayoutStartTouchX + (int) event.getRawX() - downRawX;
                if (tx > widgetRawXY[0] && tx < (widgetRawXY[0] + getMeasuredWidth())) {
                    // Example: a widget at screen x 0 that is 1000 px wide, a right edge at 300 at
                    // touch down, and a finger moved 200 px right give tx 500 and ratio 0.5, so
                    // the window becomes half width and half height. Ratios outside 0.3 to 0.8 are
                    // dropped and the last accepted size stays.
                    double ratio = 1.0 * (tx - widgetRawXY[0]) / getMeasuredWidth();
                    if (ratio >= MINI_WINDOW_MIN && ratio <= MINI_WINDOW_MAX) {
                        setMiniWindowSize((float) ratio);
                    }
                }
                // Consuming every event, including the down, keeps the rest of the gesture on the
                // handle and stops drags from firing the container's click listener.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resets the players and containers to MATCH_PARENT, so super.onMeasure first measures
        // every child at full widget size; the mode-specific measure calls below then overwrite
        // those sizes.
        LayoutParams lp = (LayoutParams) leftFpv.getLayoutParams();
        lp.width = -1;
        lp.height = -1;
        leftFpv.setLayoutParams(lp);
        LayoutParams lp2 = (LayoutParams) leftFpvLayout.getLayoutParams();
        lp2.width = -1;
        lp2.height = -1;
        leftFpvLayout.setLayoutParams(lp2);
        LayoutParams lp3 = (LayoutParams) rightFpv.getLayoutParams();
        lp3.width = -1;
        lp3.height = -1;
        rightFpv.setLayoutParams(lp3);
        LayoutParams lp4 = (LayoutParams) rightFpvLayout.getLayoutParams();
        lp4.width = -1;
        lp4.height = -1;
        rightFpvLayout.setLayoutParams(lp4);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // FLOAT: the left container fills the widget and the right one is scaled on both axes,
        // e.g. 1920x1080 at 0.5 gives a 960x540 window.
        if (showMode == ShowMode.FLOAT) {
            leftFpvLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rightFpvLayout.measure(MeasureSpec.makeMeasureSpec((int) Math.ceil(width * miniWindowSize), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) Math.ceil(height * miniWindowSize), MeasureSpec.EXACTLY));
        } else if (showMode == ShowMode.ONLY_LEFT) {
            leftFpvLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            leftFpv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // HALF and FULL split the width at boundaryLinePosition, rounding each side up: width
            // 1000 at 0.5 gives 500 and 500. onLayout starts the right container at the same
            // rounded-up left width.
            int leftLayoutWidth = (int) Math.ceil(width * boundaryLinePosition);
            int rightLayoutWidth = (int) Math.ceil(width * (1 - boundaryLinePosition));

            leftFpvLayout.measure(MeasureSpec.makeMeasureSpec(leftLayoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rightFpvLayout.measure(MeasureSpec.makeMeasureSpec(rightLayoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // HALF measures both players at full widget size inside narrower containers, so each
            // container shows only its own side of a full-size picture. FULL sizes each player to
            // its container, so the whole picture fits there.
            if (showMode == ShowMode.HALF) {
                //在leftLayoutWidth宽度之内，画面按全屏显示
                leftFpv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                rightFpv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                leftFpv.measure(MeasureSpec.makeMeasureSpec(leftLayoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                rightFpv.measure(MeasureSpec.makeMeasureSpec(rightLayoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
        // The widget takes the spec sizes as given in every mode, ignoring its children's sizes.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout places rightFpvLayout by its END gravity, and it is laid out again below
        // at the mode's position; leftFpvLayout keeps super's top-left placement.
        super.onLayout(changed, left, top, right, bottom);
        int l1 = 0, t1 = 0, r1, b1;
        if (showMode == ShowMode.FLOAT) {
            l1 = 0;
            // Pins the mini window to the bottom-left corner: in a 1080 px tall widget a 540 px
            // window gets its top at 540.
            t1 = getMeasuredHeight() - rightFpvLayout.getMeasuredHeight();
        } else {
            if (showMode == ShowMode.ONLY_LEFT) {
                l1 = 0;
                t1 = 0;
            } else {
                // The right container starts where the left one ends, using the same rounded-up
                // width as onMeasure.
                l1 = (int) Math.ceil(getMeasuredWidth() * boundaryLinePosition);
                t1 = 0;
            }
        }
        r1 = l1 + rightFpvLayout.getMeasuredWidth();
        b1 = t1 + rightFpvLayout.getMeasuredHeight();
        rightFpvLayout.layout(l1, t1, r1, b1);
    }

    /**
     * 获取实际分割线位置
     * @return 0~1
     */
    public float getBoundaryLinePosition() {
        return boundaryLinePosition;
    }

    /**
     * 设置左右分界线位置
     * @param boundaryLinePosition 0~1
     * @return 设置成功
     */
    public boolean setBoundaryLinePosition(float boundaryLinePosition) {
        // Accepts 0 to 1 inclusive: 0 lets the right side fill the widget and 1 the left. A
        // rejected value leaves the position and layout unchanged.
        if (boundaryLinePosition < 0) {
            return false;
        }
        if (boundaryLinePosition > 1) {
            return false;
        }
        this.boundaryLinePosition = boundaryLinePosition;
        requestLayout();
        return true;
    }

    /**
     * 获取小窗口尺寸比例(0.3~0.8)
     * @return float
     */
    public float getMiniWindowSize() {
        return miniWindowSize;
    }

    /**
     * 设置小窗口尺寸比例
     * @param miniWindowSize float
     * @return 设置成功
     */
    public boolean setMiniWindowSize(float miniWindowSize) {
        // Out-of-range sizes return false without a relayout; the drag handler relies on this same
        // check.
        if (miniWindowSize < MINI_WINDOW_MIN) {
            return false;
        }
        if (miniWindowSize > MINI_WINDOW_MAX) {
            return false;
        }
        this.miniWindowSize = miniWindowSize;
        requestLayout();
        return true;
    }

    public String getLeftUrl() {
        return leftUrl;
    }

    public void setLeftUrl(String leftUrl) {
        this.leftUrl = leftUrl;
    }

    public String getRightUrl() {
        return rightUrl;
    }

    public void setRightUrl(String rightUrl) {
        this.rightUrl = rightUrl;
    }

    public boolean isUseMediaCodec() {
        return useMediaCodec;
    }

    public void setUseMediaCodec(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    public RtspTransport getRtspTransport() {
        return rtspTransport;
    }

    public void setRtspTransport(RtspTransport rtspTransport) {
        this.rtspTransport = rtspTransport;
    }

    public VideoDecoderCallBack getLeftVideoDecoderCallBack() {
        return leftVideoDecoderCallBack;
    }

    public void setLeftVideoDecoderCallBack(VideoDecoderCallBack leftVideoDecoderCallBack) {
        this.leftVideoDecoderCallBack = leftVideoDecoderCallBack;
    }

    public OnPlayerStateListener getLeftOnPlayerStateListener() {
        return leftOnPlayerStateListener;
    }

    public void setLeftOnPlayerStateListener(OnPlayerStateListener leftOnPlayerStateListener) {
        this.leftOnPlayerStateListener = leftOnPlayerStateListener;
    }

    public VideoDecoderCallBack getRightVideoDecoderCallBack() {
        return rightVideoDecoderCallBack;
    }

    public void setRightVideoDecoderCallBack(VideoDecoderCallBack rightVideoDecoderCallBack) {
        this.rightVideoDecoderCallBack = rightVideoDecoderCallBack;
    }

    public OnPlayerStateListener getRightOnPlayerStateListener() {
        return rightOnPlayerStateListener;
    }

    public void setRightOnPlayerStateListener(OnPlayerStateListener rightOnPlayerStateListener) {
        this.rightOnPlayerStateListener = rightOnPlayerStateListener;
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    /**
     * Each branch resets the right container's visibility, click listener and drag handle for the
     * new mode. Leaving FLOAT swaps the players back if they were swapped, so HALF, FULL and
     * ONLY_LEFT begin with leftFpv on the left.
     */
    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        if (showMode == ShowMode.FLOAT) {
            if (rightFpvLayout.getVisibility() != VISIBLE) {
                rightFpvLayout.setVisibility(VISIBLE);
            }
            rightFpvLayout.setOnClickListener(myMiniWindowClick);
            touchLayout.setVisibility(VISIBLE);
        } else if (showMode == ShowMode.ONLY_LEFT) {
            if (rightFpvLayout.getVisibility() != GONE) {
                rightFpvLayout.setVisibility(GONE);
            }
            rightFpvLayout.setOnClickListener(null);
            touchLayout.setVisibility(GONE);
            if (leftIsMini) {
                swapFPVView();
            }
        } else {
            if (rightFpvLayout.getVisibility() != VISIBLE) {
                rightFpvLayout.setVisibility(VISIBLE);
            }
            rightFpvLayout.setOnClickListener(null);
            touchLayout.setVisibility(GONE);
            if (leftIsMini) {
                swapFPVView();
            }
        }
        requestLayout();
    }

    /**
     * Finds the right container among this widget's children by identity; if it is absent, returns
     * 1, its position in the order initView adds them.
     */
    public int getRightViewIndex(){
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == rightFpvLayout) {
                return i;
            }
        }
        return 1;
    }
    public int getLeftViewIndex(){
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == leftFpvLayout) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 左侧视图是否是小窗口
     * @return boolean
     */
    public boolean isLeftMini() {
        // Reports false in ONLY_LEFT, whatever the flag holds.
        return showMode != ShowMode.ONLY_LEFT && leftIsMini;
    }

    /**
     * The left player's scale type stands for both, because setScaleType sets both players
     * together.
     */
    public ScaleType getScaleType() {
        return leftFpv.getScaleType();
    }

    public void setScaleType(ScaleType scaleType) {
        // A null scale type is ignored and both players stay unchanged.
        if (scaleType == null) {
            return;
        }
        leftFpv.setScaleType(scaleType);
        rightFpv.setScaleType(scaleType);
    }

    public TextureView getLeftTextureView() {
        return leftFpv.getTextureView();
    }

    public TextureView getRightTextureView() {
        return rightFpv.getTextureView();
    }

    public OnClickListener getMiniWindowClick() {
        return miniWindowClick;
    }

    public void setMiniWindowClick(OnClickListener miniWindowClick) {
        this.miniWindowClick = miniWindowClick;
    }

    public int getRcType() {
        return rcType;
    }

    public void setRcType(int rcType) {
        this.rcType = rcType;
    }

    /**
     * Each player is configured and started only when its URL is non-empty; the listener, decoder
     * callback, codec flag, transport and rcType are copied into it at this moment.
     */
    public void start() {
        String url;
        url = leftUrl;
        if (!TextUtils.isEmpty(url)) {
            leftFpv.setOnPlayerStateListener(getLeftOnPlayerStateListener());
            leftFpv.setVideoDecoderCallBack(getLeftVideoDecoderCallBack());
            leftFpv.setUseMediaCodec(isUseMediaCodec());
            leftFpv.setRtspTransport(getRtspTransport());
            leftFpv.setRcType(rcType);
            leftFpv.start(url);
        }
        url = rightUrl;
        if (!TextUtils.isEmpty(url)) {
            // In ONLY_LEFT the right stream is not started even when it has a URL, and switching
            // modes later does not start it by itself.
            if (showMode == ShowMode.ONLY_LEFT) {
                return;
            }
            rightFpv.setOnPlayerStateListener(getRightOnPlayerStateListener());
            rightFpv.setVideoDecoderCallBack(getRightVideoDecoderCallBack());
            rightFpv.setUseMediaCodec(isUseMediaCodec());
            rightFpv.setRtspTransport(getRtspTransport());
            rightFpv.setRcType(rcType);
            rightFpv.start(url);
        }
    }

    /**
     * Stops both players, whether or not each was started.
     */
    public void stop() {
        leftFpv.stop();
        rightFpv.stop();
    }

    /**
     * ONLY_LEFT hides the right container and keeps start() from starting the right stream.
     */
    public enum ShowMode {
        HALF,//各显示画面一半
        FULL,//各显示画面为无灰条
        FLOAT,//右侧悬浮小窗口(可拖动大小)
        ONLY_LEFT
    }


}
