/*
 * Wraps a native parser handle, with -1 meaning none. initParser creates the handle, sendToParser
 * pushes raw bytes in and getFrame pulls a FrameInfo out. release frees the handle. Once released,
 * sending does nothing and getFrame returns null.
 */
package com.galbedex.fpvplayer.ffmpeg;

public class FFmpegParser {
    private long address = -1;//指向C代码中的内存地址

    static {
        System.loadLibrary("ffmpeghelper");
    }

    public FFmpegParser() {
    }

    public void initParser(int codecId) {
        address = nativeInit(codecId);
    }

    public synchronized void release() {
        if (address != -1) {
            nativeRelease(address);
            address = -1;
        }
    }

    public synchronized void sendToParser(byte[] buf, int size) {
        if (address != -1) {
            nativeSendParse(address, buf, size);
        }
    }

    public synchronized FrameInfo getFrame() {
        if (address != -1) {
            // The three extra long arguments are always passed as zero here.
            return nativeGetFrame(address, 0, 0, 0);
        }
        return null;
    }

    private native long nativeInit(int codecId);

    private native boolean nativeSendParse(long address, byte[] buf, int size);

    private native FrameInfo nativeGetFrame(long address, long p1, long p2, long p3);

    private native void nativeRelease(long address);
}
