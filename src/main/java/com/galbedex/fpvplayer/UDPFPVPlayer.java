/*
 * Wraps one native UDP video player instance identified by a long handle, with -1 meaning none
 * exists. start creates the instance and hands it the port, stream type, decoder choice, thread
 * priority and output Surface. stop detaches the handle at once and tears the instance down on a
 * separate thread. The private call* methods forward events to whichever listener, decoder
 * callback or reconnect interceptor is currently set, and callOnReadFrame also records the frame
 * size the decoder size getters return. start, stop, setSurface and getSurface share the object's
 * lock.
 */
package com.galbedex.fpvplayer;

import android.view.Surface;

import com.galbedex.fpvplayer.ffmpeg.FrameInfo;
import com.galbedex.fpvplayer.ffmpeg.RawFrameInfo;

/**
 * UDP 数据播放器.
 */
public class UDPFPVPlayer {
    static {
        System.loadLibrary("udpfpvplayer");
    }

    // Native Api
    private native long nativeCreate();

    private native boolean nativeStart(long address, int port, int videoType, boolean useMediaCodec,
                                       boolean threadMaxPriority, Surface surface);

    private native void nativeStop(long address);

    private native void nativeSetSurface(long address, Surface surface);

    private native void nativeRelease(long address);

    /**
     * Handle returned by nativeCreate; -1 means no instance, and start refuses to run again until
     * stop resets it.
     */
    private long address = -1;
    private Surface surface;
    private OnPlayerStateListener onPlayerStateListener;
    private VideoDecoderCallBack videoDecoderCallBack;
    private ReConnectInterceptor reConnectInterceptor;

    // 解码器收到的视频数据大小
    private int decoderWidth = 0;
    private int decoderHeight = 0;

    public synchronized boolean start(final int port, final int videoType, final boolean useMediaCodec,
                                      final boolean threadMaxPriority, final Surface surface) {
        if (address != -1) {
            return false;
        }
        this.address = nativeCreate();

        decoderWidth = 0;
        decoderHeight = 0;

        this.surface = surface;
        boolean started = nativeStart(this.address, port, videoType, useMediaCodec, threadMaxPriority, surface);
        // A failed start goes through stop, so the just-created instance is still stopped and
        // released and address returns to -1, which lets a later start try again.
        if (!started) {
            stop();
        }
        return started;
    }

    public synchronized boolean stop() {
        if (address != -1) {
            // The handle is copied and the field cleared under the lock, so a new start may create
            // a fresh instance while the old one is still torn down on the background thread; the
            // caller never waits for nativeStop or nativeRelease.
            final long localAddress = address;
            surface = null;
            address = -1;
            new Thread() {
                @Override
                public void run() {
                    nativeStop(localAddress);
                    nativeRelease(localAddress);
                }
            }.start();
            return true;
        }
        return false;
    }

    /**
     * 设置 Surface.
     * @param surface 使用Surface进行直接输出
     */
    public synchronized void setSurface(Surface surface) {
        // Without a running instance the surface is dropped rather than stored, so a surface
        // reaches the player only through start or a call made while running.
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

    // CallBack
    private void callOnConnected() {
        // Reading the field once into a local means a concurrent setter that clears it between the
        // null check and the call cannot cause a NullPointerException; the other callbacks follow
        // the same pattern.
        OnPlayerStateListener onPlayerStateListener = this.onPlayerStateListener;
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onConnected();
        }
    }

    private void callOnDisconnect() {
        OnPlayerStateListener onPlayerStateListener = this.onPlayerStateListener;
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onDisconnect();
        }
    }

    private void callOnReadFrame(FrameInfo info) {
        // The size is stored before notifying, so a listener that reads the decoder size getters
        // sees this frame's size.
        decoderHeight = info.getHeight();
        decoderWidth = info.getWidth();
        OnPlayerStateListener onPlayerStateListener = this.onPlayerStateListener;
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onReadFrame(info);
        }
    }

    private void callOnYUV(RawFrameInfo info) {
        VideoDecoderCallBack videoDecoderCallBack = this.videoDecoderCallBack;
        if (videoDecoderCallBack != null) {
            videoDecoderCallBack.onYUV(info.getData(), info.getWidth(), info.getHeight(), info.getPixfmt());
        }
    }

    private boolean callRequestExecReConnect() {
        ReConnectInterceptor reConnectInterceptor = this.reConnectInterceptor;
        // With no interceptor set, reconnection is allowed by returning true.
        if (reConnectInterceptor == null) {
            return true;
        }
        return reConnectInterceptor.execReConnect();
    }

}
