/*
 * Draws decoded YUV frames onto an Android Surface through native renderer code from the
 * SurfaceRender library. A Surface is bound with setSurface or setSurfaceTexture, which stores the
 * returned native handle in surfaceRenderAddress; every drawing, sizing and scaler call does
 * nothing while that handle is 0. These methods are synchronized on the instance, so
 * releaseSurface cannot free the native object while a frame is being drawn.
 */
package com.galbedex.fpvplayer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 向Native层绘制图片
 */
public class SkySurfaceReader {

    static {
        // Runs once when the class initialises, before any native method here can be called.
        System.loadLibrary("SurfaceRender");
    }

    /**
     * native层渲染对象的地址,0表示未绑定surface
     */
    private long surfaceRenderAddress;

    /**
     * Surface created by setSurfaceTexture, released together with the native binding
     */
    private Surface textureSurface;

    public SkySurfaceReader(){
        surfaceRenderAddress = 0L;
    }

    /**
     * Releases any earlier binding first, including a Surface made by setSurfaceTexture, so at
     * most one native renderer is held.
     */
    public synchronized void setSurface(Surface surface){
        releaseSurface();
        surfaceRenderAddress = setNativeSurface(surface);
    }

    public synchronized void setSurfaceTexture(SurfaceTexture surfaceTexture){
        Surface surface = new Surface(surfaceTexture);
        setSurface(surface);
        // Stored only after setSurface returns, because its releaseSurface call would otherwise
        // release this new Surface at once.
        textureSurface = surface;
    }

    /**
     * 释放和c++的绑定
     */
    public synchronized void releaseSurface(){
        if (surfaceRenderAddress != 0){
            nativeReleaseNativeSurface(surfaceRenderAddress);
            surfaceRenderAddress = 0;
        }
        if (textureSurface != null){
            textureSurface.release();
            textureSurface = null;
        }
    }

    /**
     * Format codes 1 to 4 select YUV420P, NV21, NV12 and YV12; any other code draws nothing. The
     * buffer goes to native code as given, without copying.
     */
    synchronized void readerYUVFormDirectBuffer(int capsmtu,ByteBuffer buffer){
        if (surfaceRenderAddress == 0){
            return;
        }
        if (buffer == null){
            return;
        }
        switch (capsmtu){
            case 1:
                nativeReaderYuv420P(surfaceRenderAddress,buffer);
                break;
            case 2:
                nativeReaderNV21(surfaceRenderAddress,buffer);
                break;
            case 3:
                nativeReaderNV12(surfaceRenderAddress,buffer);
                break;
            case 4:
                nativeReaderYV12(surfaceRenderAddress,buffer);
                break;
        }
    }

    public synchronized void readerYUV(int capsmtu,byte[] dataArray){
        if (surfaceRenderAddress == 0){
            return;
        }
        if (dataArray == null){
            return;
        }
        // Copies the array into a buffer from DirectBufferHelper, which is deleted after the draw;
        // the format codes match readerYUVFormDirectBuffer.
        ByteBuffer dataBuffer = DirectBufferHelper.createDirectBuffer(dataArray.length);
        dataBuffer.put(dataArray);

        switch (capsmtu){
            case 1:
                nativeReaderYuv420P(surfaceRenderAddress,dataBuffer);
                break;
            case 2:
                nativeReaderNV21(surfaceRenderAddress,dataBuffer);
                break;
            case 3:
                nativeReaderNV12(surfaceRenderAddress,dataBuffer);
                break;
            case 4:
                nativeReaderYV12(surfaceRenderAddress,dataBuffer);
                break;
        }
        DirectBufferHelper.deleteDirectBuffer(dataBuffer);
    }

    /**
     * Returns false only when no surface is bound, telling the caller that the size was not
     * applied.
     */
    public synchronized boolean setSize(int width,int height){
        if (surfaceRenderAddress == 0){
            return false;
        }
        nativeSetSize(surfaceRenderAddress,width,height);
        return true;
    }

    /**
     * 初始化FFMpegSws
     */
    public synchronized void initFFmpegSws(int width, int height, int pixelFormat){
        // Skipped silently unless a surface is bound, so it must be called after setSurface or
        // setSurfaceTexture.
        if (surfaceRenderAddress == 0){
            return;
        }
        nativeInitFFmpegSws(surfaceRenderAddress,width,height,pixelFormat);
    }

    public synchronized void releaseFFmpegSws(){
        if (surfaceRenderAddress == 0){
            return;
        }
        nativeReleaseFFmpegSws(surfaceRenderAddress);
    }

    private native long setNativeSurface(final Surface surface);

    private native void nativeReleaseNativeSurface(long allocatedNativeSurface);

    private native void nativeReaderYV12(long allocatedNativeSurface, final ByteBuffer buffer);
    private native void nativeReaderYuv420P(long allocatedNativeSurface, final ByteBuffer buffer);
    private native void nativeReaderNV21(long allocatedNativeSurface, final ByteBuffer buffer);
    private native void nativeReaderNV12(long allocatedNativeSurface, final ByteBuffer buffer);

    private native void nativeInitFFmpegSws(long allocatedNativeSurface,int width, int height, int pixelFormat);
    private native void nativeReleaseFFmpegSws(long allocatedNativeSurface);

    private native void nativeSetSize(long allocatedNativeSurface,int width,int height);
}
