/*
 * Shows a UDP video stream inside a FrameLayout by feeding a TextureView's Surface to an owned
 * UDPFPVPlayer and resizing that TextureView to the decoded frame size. A Surface is made from the
 * texture either in start, when the texture already exists, or later in onSurfaceTextureAvailable
 * while isStart is set. It is detached from the player and released when the texture is destroyed.
 * surfaceLock guards the shared surface field between start and these callbacks. Layout follows
 * scaleType and is recomputed when the decoder size changes, when the scale type is set, and after
 * a view resize.
 */
package com.galbedex.fpvplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

public class UDPSkyFPVView extends FrameLayout {
    /**
     * Codes passed unchanged as videoType to UDPFPVPlayer.start.
     */
    public static final int UDP_VIDEO_TYPE_RTP_H264 = 1;
    public static final int UDP_VIDEO_TYPE_RTP_H265 = 2;
    public static final int UDP_VIDEO_TYPE_RAW_H264 = 3;
    public static final int UDP_VIDEO_TYPE_RAW_H265 = 4;

    private final UDPFPVPlayer fpvPlayer;

    /**
     * Set by start and cleared by stop; read only when the texture becomes available, to decide
     * whether to attach a surface.
     */
    private boolean isStart = false;
    private Surface surface;
    private final Object surfaceLock = new Object();

    private boolean useMediaCodec = false;
    private boolean isThreadMaxPriority = false;

    /**
     * Decoder size last applied to the layout; compared on every texture update so the layout is
     * redone only when the size changes.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private ScaleType scaleType = ScaleType.CENTER;

    private TextureView mTextureView;

    public UDPSkyFPVView(Context context) {
        this(context, null);
    }

    public UDPSkyFPVView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UDPSkyFPVView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UDPSkyFPVView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        fpvPlayer = new UDPFPVPlayer();

        // 设置背景颜色为黑色.
        setBackgroundColor(Color.BLACK);

        // 创建视频播放视图
        createSurfaceView();
    }

    public void start(int port, int videoType) {
        isStart = true;

        // Before the TextureView is attached its SurfaceTexture is null; the player then starts
        // without output, and onSurfaceTextureAvailable attaches the surface later because isStart
        // is already true.
        SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        if (surfaceTexture != null) {
            synchronized (surfaceLock) {
                // A surface kept from an earlier start on the same texture is reused, since stop
                // does not release it.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                }
            }
            fpvPlayer.start(port, videoType, isUseMediaCodec(), isThreadMaxPriority(), surface);
        } else {
            fpvPlayer.start(port, videoType, isUseMediaCodec(), isThreadMaxPriority(), null);
        }
    }

    public void stop() {
        isStart = false;
        fpvPlayer.stop();
    }

    public OnPlayerStateListener getOnPlayerStateListener() {
        return fpvPlayer.getOnPlayerStateListener();
    }

    public void setOnPlayerStateListener(OnPlayerStateListener onPlayerStateListener) {
        fpvPlayer.setOnPlayerStateListener(onPlayerStateListener);
    }

    public VideoDecoderCallBack getVideoDecoderCallBack() {
        return fpvPlayer.getVideoDecoderCallBack();
    }

    public void setVideoDecoderCallBack(VideoDecoderCallBack videoDecoderCallBack) {
        fpvPlayer.setVideoDecoderCallBack(videoDecoderCallBack);
    }

    public ReConnectInterceptor getReConnectInterceptor() {
        return fpvPlayer.getReConnectInterceptor();
    }

    public void setReConnectInterceptor(ReConnectInterceptor reConnectInterceptor) {
        fpvPlayer.setReConnectInterceptor(reConnectInterceptor);
    }

    /**
     * 是否使用 MediaCodec 解码器
     * 默认情况下使用 FFmpeg 解码器
     */
    public boolean isUseMediaCodec() {
        return useMediaCodec;
    }

    public void setUseMediaCodec(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    /**
     * 是否将 数据接收线程/解码线程/渲染线程 设置为最大优先级
     */
    public boolean isThreadMaxPriority() {
        return isThreadMaxPriority;
    }

    public void setThreadMaxPriority(boolean threadMaxPriority) {
        isThreadMaxPriority = threadMaxPriority;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            return;
        }
        this.scaleType = scaleType;
        changeScaleType();
    }

    /**
     * 根据拉流传过来的数据大小来调整纹理视图.
     */
    private void changeScaleType() {
        TextureView targetTextureView = mTextureView;
        if (targetTextureView == null) {
            return;
        }

        // Before the first layout pass the measured size is 0, so nothing is applied until the
        // view is measured.
        int playerWidth = getMeasuredWidth();
        int playerHeight = getMeasuredHeight();

        if (playerWidth == 0 || playerHeight == 0) {
            return;
        }

        // Both are 0 until the player has read a frame.
        int imageWidth = fpvPlayer.getDecoderWidth();
        int imageHeight = fpvPlayer.getDecoderHeight();

        switch (scaleType) {
            case FIT_XY:
                LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                targetTextureView.setLayoutParams(lp1);
                break;
            case CENTER_CROP:
                // Height fills the view and width follows the image aspect, so the width can
                // exceed the view and the centred texture is clipped on both sides.
                int[] s2 = calculateCroppedImageNewSize(playerWidth, playerHeight, imageWidth, imageHeight);
                LayoutParams lp2 = new LayoutParams(s2[0], s2[1]);
                lp2.gravity = Gravity.CENTER;
                targetTextureView.setLayoutParams(lp2);
                break;
            case CENTER:
                // Fits the whole image inside the view with its aspect kept, leaving bars on two
                // sides.
                int[] s3 = calculateImageNewSize(playerWidth, playerHeight, imageWidth, imageHeight);
                LayoutParams lp3 = new LayoutParams(s3[0], s3[1]);
                lp3.gravity = Gravity.CENTER;
                targetTextureView.setLayoutParams(lp3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zeroing the cached size makes the next texture update see a change and redo the layout
        // for the new view size.
        this.imageWidth = 0;
        this.imageHeight = 0;
    }

    /**
     * 创建 TextureView 并监听其 Surface 的变化
     */
    private void createSurfaceView() {
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture t, int width, int height) {
                if (isStart) {
                    Surface surf;
                    synchronized (surfaceLock) {
                        if (surface == null) {
                            surface = new Surface(t);
                        }
                        surf = surface;
                    }
                    // Skipped when start already passed this same surface, avoiding a redundant
                    // native call.
                    if (surf != fpvPlayer.getSurface()) {
                        fpvPlayer.setSurface(surf);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Surface old;
                synchronized (surfaceLock) {
                    old = UDPSkyFPVView.this.surface;
                    UDPSkyFPVView.this.surface = null;
                }
                if (old != null) {
                    // The player is detached only when it still holds this surface, and before
                    // release, so it is never left rendering into a released Surface.
                    if (old == fpvPlayer.getSurface()) {
                        fpvPlayer.setSurface(null);
                    }
                    old.release();
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Runs for every frame drawn into the texture, so the cheap comparison below
                // limits layout requests to size changes.
                int w = fpvPlayer.getDecoderWidth();
                int h = fpvPlayer.getDecoderHeight();

                if (imageWidth == w && imageHeight == h) {
                    return;
                }
                // Skips before the first frame, while the player still reports 0x0.
                if (w == 0 && h == 0) {
                    return;
                }
                imageWidth = w;
                imageHeight = h;
                changeScaleType();
            }
        });
        // Index 0 places the texture beneath any other children added to this layout.
        addView(textureView, 0, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTextureView = textureView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }


    /**
     * Height always equals the view height and the result is centered. For a 1280x720 image in a
     * view 1080 high the ratio is about 1.78, giving a width of 1920.
     */
    public int[] calculateCroppedImageNewSize(int inViewWidth, int inViewHeight, int imageWidth, int imageHeight) {
        // 按图像宽高比缩放宽度
        float scaleFactor = (float) imageWidth / (float) imageHeight;
        int scaledWidth = (int) (inViewHeight * scaleFactor);
        int scaledHeight = inViewHeight;
        // 返回新的宽度和高度
        return new int[]{scaledWidth, scaledHeight};
    }

    /**
     * For a 1920x1080 view and a 640x480 image, viewAspect 1.78 exceeds 1.33, so scale 1080/480 =
     * 2.25 gives 1440x1080. A 1080x1920 view with a 1280x720 image takes the else branch:
     * 1080/1280 = 0.84375 gives 1080x607 after truncation. With a 0x0 image the aspect is NaN, the
     * comparison is false and the height comes out 0.
     */
    public int[] calculateImageNewSize(int inViewWidth, int inViewHeight, int imageWidth, int imageHeight) {
        // 计算视图和图像的宽高比

        float viewAspect = (float) inViewWidth / (float) inViewHeight;
        float imageAspect = (float) imageWidth / (float) imageHeight;

        if (viewAspect > imageAspect) {
            // 视图比图像更宽
            float scaleFactor = (float) inViewHeight / (float) imageHeight;
            int scaledWidth = (int) (imageWidth * scaleFactor);
            int scaledHeight = inViewHeight;
            return new int[]{scaledWidth, scaledHeight};
        } else { // 视图比图像更高
            float scaleFactor = (float) inViewWidth / (float) imageWidth;
            int scaledWidth = inViewWidth;
            int scaledHeight = (int) (imageHeight * scaleFactor);
            return new int[]{scaledWidth, scaledHeight};
        }
    }
}
