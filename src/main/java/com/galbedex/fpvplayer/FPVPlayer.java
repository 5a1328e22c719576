/*
 * Wraps one native video player from the "fpvplayer" library, whose handle is kept in address,
 * with -1 meaning none. start creates a handle, resets the decoded size and passes the URL, RTSP
 * options, surface and decoder choice to nativeStart; a failed start releases the handle through
 * stop. stop clears the handle at once and tears the native player down on a new thread, so start
 * can follow immediately with a fresh handle. The private call methods pass connection, frame,
 * decoded-picture and reconnect events to whichever listener is set at that moment, and the frame
 * event keeps decoderWidth and decoderHeight current.
 */
package com.galbedex.fpvplayer;

import android.view.Surface;

import com.galbedex.fpvplayer.ffmpeg.FrameInfo;
import com.galbedex.fpvplayer.ffmpeg.RawFrameInfo;

public class FPVPlayer {
    static {
        System.loadLibrary("fpvplayer");
    }

    /**
     * -1 means no native player; start, stop and setSurface each check it while holding the
     * instance lock.
     */
    private long address = -1;
    private Surface surface;

    private OnPlayerStateListener onPlayerStateListener;
    private VideoDecoderCallBack videoDecoderCallBack;
    private ReConnectInterceptor reConnectInterceptor;
    private int decoderWidth = 0;
    private int decoderHeight = 0;
    /**
     * @param url 视频地址
     * @param surface 绘制表面
     */
    public synchronized boolean start(String url,
                                      boolean autoCreateRtspClient,
                                      String rtspTransport,
                                      int readTimeout,
                                      boolean autoReConnect,
                                      Surface surface,
                                      int decoder) {
        // A second start while a player exists is refused, not replaced; stop must come first.
        if (address != -1) {
            return false;
        }
        address = nativeCreate();
        // The decoded size reads 0 until the first frame event reports one.
        decoderHeight = decoderWidth = 0;
        this.surface = surface;
        //启动
        boolean started = nativeStart(address, url, autoCreateRtspClient, rtspTransport, readTimeout, autoReConnect, surface, decoder);
        // After a failed native start, stop resets address to -1 and releases the handle in the
        // background, so the next start can proceed.
        if (!started) {
            stop();
        }
        return started;
    }

    public synchronized boolean stop() {
        if (address != -1) {
            // The handle is copied before address is cleared, so the background thread releases
            // exactly this player even if start creates a new one meanwhile.
            final long tempAddress = address;
            surface = null;
            address = -1;
            //在后台线程中停止并释放
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // Stop runs before release on the same thread, so the native player is halted
                    // before it is freed.
                    nativeStop(tempAddress);
                    nativeRelease(tempAddress);
                }
            };
            thread.start();
            return true;
        } else {
            return false;
        }
    }

    public synchronized void setSurface(Surface surface) {
        // Without a running player the surface is ignored, not stored.
        if (address == -1) {
            return;
        }
        this.surface = surface;
        nativeSetSurface(address, surface);
    }

    public synchronized Surface getSurface() {
        return surface;
    }

    public OnPlayerStateListener getOnPlayerStateListener() {
        return onPlayerStateListener;
    }

    public void setOnPlayerStateListener(OnPlayerStateListener onPlayerStateListener) {
        this.onPlayerStateListener = onPlayerStateListener;
    }

    public VideoDecoderCallBack getVideoDecoderCallBack() {
        return videoDecoderCallBack;
    }

    public void setVideoDecoderCallBack(VideoDecoderCallBack videoDecoderCallBack) {
        this.videoDecoderCallBack = videoDecoderCallBack;
    }

    public ReConnectInterceptor getReConnectInterceptor() {
        return reConnectInterceptor;
    }

    public void setReConnectInterceptor(ReConnectInterceptor reConnectInterceptor) {
        this.reConnectInterceptor = reConnectInterceptor;
    }

    public int getDecoderHeight() {
        return decoderHeight;
    }

    public int getDecoderWidth() {
        return decoderWidth;
    }

    //region 回调函数
    private void callOnConnected() {
        // The listener is copied into a local, so a concurrent setter that sets it to null between
        // the check and the call cannot cause a NullPointerException.
        OnPlayerStateListener listener = onPlayerStateListener;
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void callOnDisconnect() {
        OnPlayerStateListener listener = onPlayerStateListener;
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    private void callOnReadFrame(FrameInfo frameInfo) {
        // The size is stored before the listener runs, so getDecoderWidth and getDecoderHeight
        // already match the frame the listener receives.
        decoderHeight = frameInfo.getHeight();
        decoderWidth = frameInfo.getWidth();
        OnPlayerStateListener listener = onPlayerStateListener;
        if (listener != null) {
            listener.onReadFrame(frameInfo);
        }
    }

    /**
     * time is not passed on; only the data, size and pixel format reach the callback.
     */
    private void callOnYUV(RawFrameInfo rawFrameInfo, long time) {
        VideoDecoderCallBack callBack = videoDecoderCallBack;
        if (callBack != null) {
            callBack.onYUV(rawFrameInfo.getData(), rawFrameInfo.getWidth(), rawFrameInfo.getHeight(), rawFrameInfo.getPixfmt());
        }
    }

    private boolean callRequestExecReConnect() {
        ReConnectInterceptor interceptor = reConnectInterceptor;
        // With no interceptor, reconnecting is allowed; otherwise the interceptor's answer
        // decides.
        return interceptor == null || interceptor.execReConnect();
    }

    private void callOnDrawTime(long time) {

    }
    //endregion

    private native long nativeCreate();

    private native void nativeRelease(long address);

    private native void nativeSetSurface(long address, Surface surface);

    private native boolean nativeStart(long address, String url,
                                       boolean autoCreateRtspClient,
                                       String rtspTransport,
                                       int readTimeout,
                                       boolean autoReConnect, Surface surface,
                                       int decoder);

    private native void nativeStop(long address);
}
