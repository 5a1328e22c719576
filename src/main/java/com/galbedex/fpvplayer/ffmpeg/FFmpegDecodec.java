/*
 * Wraps a native decoder handle kept as a long, where -1 means no handle exists. initCodec creates
 * the handle and start opens it, recording whether the open succeeded. While started, sendPacket
 * feeds compressed packets in and getYUVFrame pulls decoded frames out. stop clears the started
 * state before closing, and release frees the handle. Every public method is synchronized on the
 * instance, so calls from a feeding thread and a reading thread never overlap on the same handle.
 */
package com.galbedex.fpvplayer.ffmpeg;

public class FFmpegDecodec {
    private boolean isStart = false;
    private long address = -1;//指向C代码中的内存地址

    static {
        System.loadLibrary("ffmpeghelper");
    }

    public FFmpegDecodec() {
    }

    public synchronized void initCodec(int codecId, int width, int height) {
        address = nativeInit(codecId, width, height);
    }

    public synchronized boolean start() {
        if (address != -1) {
            boolean b = nativeOpen(address);
            // isStart copies the open result, so after a failed open, sendPacket and getYUVFrame
            // stay no-ops and stop returns false.
            isStart = b;
            return b;
        }
        return false;
    }

    public synchronized boolean stop() {
        if (address != -1 && isStart) {
            isStart = false;
            return nativeClose(address);
        }
        return false;
    }

    public synchronized void release() {
        if (address != -1) {
            nativeRelease(address);
            // Resetting to -1 turns every later call into a no-op until initCodec is called again.
            address = -1;
        }
    }

    public synchronized void sendPacket(byte[] buf, int size, long pts) {
        if (address != -1 && isStart) {
            nativeSendPacket(address, buf, size, pts);
        }
    }

    public synchronized RawFrameInfo getYUVFrame() {
        if (address != -1 && isStart) {
            return nativeReceiveYUVFrame(address);
        }
        // A null result also means the decoder is not started or has been released, not only that
        // no frame was returned.
        return null;
    }

    private native long nativeInit(int codecId, int width, int height);

    private native boolean nativeOpen(long address);

    private native boolean nativeClose(long address);

    private native void nativeRelease(long address);

    private native void nativeSendPacket(long address, byte[] buf, int size, long pts);

    private native RawFrameInfo nativeReceiveYUVFrame(long address);
}
