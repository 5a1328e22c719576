/*
 * Shows a video stream from an FPVPlayer inside a black FrameLayout by hosting a TextureView and
 * giving the player a Surface built on the view's SurfaceTexture. start may run before the texture
 * exists; the player then starts with no surface, and because isStart is set, the availability
 * callback attaches one later. Surface creation and teardown share surfaceLock, so one Surface
 * exists per texture. On each new frame the decoder's size is compared with the last recorded
 * size, and on a change the TextureView's layout params are resized for the scale type. Player
 * options are kept in fields and read only when start runs.
 */
package com.galbedex.fpvplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * TextureView方式播放
 *
 */
public class SkyFPVView2 extends FrameLayout {

    /**
     * Created once per view; the listener, decoder callback and reconnect interceptor accessors
     * pass straight through to it.
     */
    private final FPVPlayer fpvPlayer;

    //最新的surface
    private Surface surface;
    /**
     * Added as child index 0 in createSurfaceView; changeScaleType resizes it by replacing its
     * layout params.
     */
    private TextureView mTextureView;
    //标记当前的播放状态,是否已触发开始播放
    private boolean isStart;
    /*
        标记当前的播放url,没有开始播放前不会赋值,开始播放后置位当前的播放地址
     */
    private String url;
    //用于同步surface
    private final Object surfaceLock;

    /**
     * Converted to an int code by getRtspTransportInt each time start runs, so a change takes
     * effect on the next start.
     */
    private RtspTransport rtspTransport;

    /*
        是否使用硬解码
     */
    private boolean useMediaCodec;
    /*
        指定视频解码器的名称
     */
    private String mediaCodecName;

    /*
        线程是否设置为最大优先级
     */
    private boolean isThreadMaxPriority;

    /**
     * 最近一次记录的解码图像的宽和高(和控件的宽和高不同)
     */
    private int imageWidth;
    /**
     * Both sizes start at 0 and are reset to 0 on every size change, so the next frame update
     * always differs and recomputes the layout.
     */
    private int imageHeight;

    /**
     * Defaults to CENTER; setScaleType ignores null, so the setter never makes this null.
     */
    private ScaleType scaleType;
    /**
     * Passed unchanged to the player and read only when start runs.
     */
    private int rcType;

    public SkyFPVView2(Context context) {
        this(context,null);
    }

    public SkyFPVView2(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SkyFPVView2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public SkyFPVView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        fpvPlayer = new FPVPlayer();
        surfaceLock  = new Object();
        isStart = false;
        url = null;
        rtspTransport = RtspTransport.AUTO;
        useMediaCodec = false;
        mediaCodecName = null;
        isThreadMaxPriority = false;
        imageWidth = 0;
        imageHeight = 0;
        scaleType  = ScaleType.CENTER;
        rcType  = 0;
        // Opaque black shows behind the TextureView wherever CENTER scaling leaves bars.
        setBackgroundColor(0xFF000000);
        // Creates and attaches the TextureView here, so mTextureView is non-null for start and
        // changeScaleType.
        createSurfaceView();
    }

    /**
     * Maps AUTO to 0, TCP to 1 and UDP to 2; any other value, including null, falls back to 0 like
     * AUTO.
     */
    private int getRtspTransportInt(){
        if (rtspTransport == RtspTransport.AUTO){
            return 0;
        } else if (rtspTransport == RtspTransport.TCP){
            return 1;
        } else if (rtspTransport == RtspTransport.UDP){
            return 2;
        }
        return 0;
    }



    public String getMediaCodecName() {
        return mediaCodecName;
    }

    public void setMediaCodecName(String mediaCodecName) {
        this.mediaCodecName = mediaCodecName;
    }

    /**
     * Marks playback as started before checking for a texture, so that onSurfaceTextureAvailable
     * can attach a surface to the running player if the texture appears later. With a texture
     * present, it reuses the cached Surface or creates one under surfaceLock.
     */
    public void start(String url){
        isStart = true;
        this.url = url;
        final SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        if (surfaceTexture == null){
            fpvPlayer.start(this.url,isUseMediaCodec(),getMediaCodecName(),getRtspTransportInt(),isThreadMaxPriority(), null, rcType);
        } else {
            synchronized (surfaceLock){
                if (surface == null){
                    surface = new Surface(surfaceTexture);
                }
            }
            fpvPlayer.start(this.url,isUseMediaCodec(),getMediaCodecName(),getRtspTransportInt(),isThreadMaxPriority(), surface,rcType);
        }
    }

    /**
     * Clearing isStart stops a later texture availability from pushing a surface to the player;
     * the cached surface is kept until the texture is destroyed.
     */
    public void stop() {
        isStart = false;
        fpvPlayer.stop();
    }

    public int getRcType() {
        return rcType;
    }

    public void setRcType(int rcType) {
        this.rcType = rcType;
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

    public RtspTransport getRtspTransport() {
        return rtspTransport;
    }

    public void setRtspTransport(RtspTransport rtspTransport) {
        this.rtspTransport = rtspTransport;
    }

    public boolean isUseMediaCodec() {
        return useMediaCodec;
    }

    public void setUseMediaCodec(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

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
        if (scaleType == null){
            return;
        }
        this.scaleType = scaleType;
        // Applies at once when the measured and decoder sizes are known; otherwise the layout is
        // applied on a later frame update that brings a new decoder size.
        changeScaleType();
    }

    /**
     * Recomputes the TextureView's size from this view's measured size and the decoder's image
     * size. It returns without change while the view is unmeasured and, for every mode except
     * FIT_XY, while the decoder size is still 0.
     */
    private void changeScaleType(){
        final TextureView view = mTextureView;
        if (view == null){
            return;
        }
        final int pWidth = getMeasuredWidth();
        final int pHeight = getMeasuredHeight();
        if (pWidth == 0 || pHeight == 0){
            return;
        }
        final int iWidth = fpvPlayer.getDecoderWidth();
        final int iHeight = fpvPlayer.getDecoderHeight();
        if (scaleType != ScaleType.FIT_XY && (iWidth == 0 || iHeight == 0)){
            return;
        }
        switch (scaleType){
            case FIT_XY:
                // Stretches the texture to fill the parent, ignoring the image's aspect ratio.
                view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                break;
            case CENTER:
                // For example, a 1080x1920 parent and a 1280x720 image give 1080x607, centred with
                // black bars above and below.
                int[] centerSize = calculateImageNewSize(pWidth,pHeight,iWidth,iHeight);
                int w = centerSize[0];
                int h = centerSize[1];
                FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(w, h);
                centerLayoutParams.gravity = Gravity.CENTER;
                view.setLayoutParams(centerLayoutParams);
                break;
            case CENTER_CROP:
                // With the same parent and image this gives 3413x1920; the centred child is wider
                // than the parent, so its sides fall outside the visible area.
                int[] croppedSize = calculateCroppedImageNewSize(pWidth,pHeight,iWidth,iHeight);
                int w2 = croppedSize[0];
                int h2 = croppedSize[1];
                FrameLayout.LayoutParams cropLayoutParams = new FrameLayout.LayoutParams(w2, h2);
                cropLayoutParams.gravity = Gravity.CENTER;
                view.setLayoutParams(cropLayoutParams);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zeroing makes onSurfaceTextureUpdated see a size mismatch on the next frame and rerun
        // changeScaleType against the new measured size.
        imageWidth = 0;
        imageHeight = 0;
    }

    private void createSurfaceView() {
        final TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface1, int width, int height) {
                // Before start the texture is left unused; start creates the Surface itself later.
                if (!isStart){
                    return;
                }
                final Surface surface2;
                synchronized (surfaceLock){
                    // Reuses a Surface that start may already have created for this texture, so
                    // one texture never gets two Surfaces.
                    if (surface == null){
                        surface = new Surface(surface1);
                    }
                    surface2 = surface;
                }
                // Hands over the surface only if the player is not already drawing to it, as when
                // start has already passed it.
                if (surface2 != fpvPlayer.getSurface()){
                    fpvPlayer.setSurface(surface2);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                final Surface oldSurface;
                // Takes and clears the cached surface under the lock, so start cannot pick up a
                // Surface that is about to be released.
                synchronized (surfaceLock){
                    oldSurface = SkyFPVView2.this.surface;
                    SkyFPVView2.this.surface = null;
                }
                if (oldSurface != null){
                    // Detaches the player first so it no longer holds the surface when it is
                    // released; a surface the player never adopted is released without touching
                    // the player.
                    if (oldSurface == fpvPlayer.getSurface()){
                        fpvPlayer.setSurface(null);
                    }
                    oldSurface.release();
                }
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Runs on every new frame; the early returns limit layout changes to frames where
                // the decoder size changed.
                final int iWidth = fpvPlayer.getDecoderWidth();
                final int iHeight = fpvPlayer.getDecoderHeight();
                if (imageWidth == iWidth && imageHeight == iHeight){
                    return;
                }
                // Only a fully zero size is skipped here; a partly zero size is recorded, and
                // changeScaleType then returns for the non-FIT_XY modes.
                if (iWidth == 0 && iHeight == 0){
                    return;
                }
                imageWidth = iWidth;
                imageHeight = iHeight;

                changeScaleType();
            }
        });
        // Index 0 keeps the texture below any other children.
        addView(textureView,0,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mTextureView = textureView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    /* 计算图片裁剪后的新尺寸:高度铺满控件,宽度按图像比例缩放 */
    public int[] calculateCroppedImageNewSize(int pWidth, int pHeight, int iWidth, int iHeight){
        // Height fills the parent and width follows the image's aspect ratio, truncated when cast
        // to int.
        float nw = iWidth * ((float) pHeight / (float) iHeight);

        return new int[] {(int)nw, pHeight};
    }

    /* 计算图片等比例缩放后的新尺寸 */
    public int[] calculateImageNewSize(int pWidth, int pHeight, int iWidth, int iHeight){
        // Compares aspect ratios: a parent wider than the image fits by height, otherwise by
        // width, so the result fits inside the parent with one side equal to it. Both values are
        // truncated toward zero when cast.
        float pR = (float)pWidth / (float)pHeight;
        float iR = (float)iWidth / (float)iHeight;

        float nw, nh;
        if(pR > iR){
            nh = pHeight;
            nw = iWidth * (nh / iHeight);
        }else{
            nw = pWidth;
            nh = iHeight * (nw / iWidth);
        }

        return new int[] {(int)nw, (int)nh};
    }


}
