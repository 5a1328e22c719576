/*
 * Wraps a native push-stream handle built from a URL and an integer id, with -1 meaning none. The
 * intended order is initPushStream, then start, then repeated send calls, then stop and release.
 * No method here is synchronized, so callers must serialize these calls themselves.
 */
package com.galbedex.fpvplayer.ffmpeg;

public class FFmpegPushStream {
    private long address = -1;//指向C代码中的内存地址

    static {
        System.loadLibrary("ffmpeghelper");
    }

    public void initPushStream(String url, int assId) {
        address = nativeInit(url, assId);
    }

    public boolean start() {
        if (address != -1) {
            return nativeStart(address);
        }
        return false;
    }

    public void stop() {
        if (address != -1) {
            // stop leaves the handle set. Only release frees it and resets it to -1.
            nativeClose(address);
        }
    }

    public void release() {
        if (address != -1) {
            nativeRelease(address);
            address = -1;
        }
    }

    public void send(byte[] data, long pts, int size) {
        if (address != -1) {
            // The length argument is always the full array length, while size is passed separately
            // after pts.
            nativeSend(address, data, data.length, pts, size);
        }
    }

    private native long nativeInit(String url, int assId);

    private native boolean nativeStart(long address);

    private native void nativeClose(long address);

    private native void nativeSend(long address, byte[] data, int length, long pts, int size);

    private native void nativeRelease(long address);
}
