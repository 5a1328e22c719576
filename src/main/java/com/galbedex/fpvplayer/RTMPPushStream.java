/*
 * Wraps a native RTMP push session identified by the handle in address, where -1 means none. The
 * order of use is initPushStream, start, sends, stop, then release; every method is synchronized,
 * so native calls on one object never overlap, and each returns false or does nothing while there
 * is no handle.
 */
package com.galbedex.fpvplayer;

public class RTMPPushStream {
    static {
        // Loaded once when the class is initialized; a missing library raises
        // UnsatisfiedLinkError.
        System.loadLibrary("rtmphelper");
    }

    private long address = -1;

    /**
     * 初始化推流
     * @param url 推流地址
     * @param timeout 超时
     */
    public synchronized void initPushStream(String url, int timeout) {
        // Any earlier session is freed first, so re-initializing does not hold two handles.
        release();
        address = nativeInit(url, timeout);
    }

    /**
     * 开始推流
     * @return 返回true表示连接成功，返回false表示连接失败
     */
    public synchronized boolean start() {
        if (address != -1) {
            return nativeStart(address);
        }

        return false;
    }

    /**
     * 停止推流
     */
    public synchronized void stop() {
        // Closes the session but keeps the handle; release() still has to free it.
        if (address != -1) {
            nativeClose(address);
        }
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        if (address != -1) {
            nativeRelease(address);
            address = -1;
        }
    }

    /**
     * 发送 H.264 sps、pps帧头数据
     * @return 返回 true 表示发送成功，返回 false 表示发送失败
     */
    public synchronized boolean sendH264SPSPPS(byte[] spsData, byte[] ppsData, long timestampUs) {
        if (address != -1) {
            // Both arrays must be non-null, since their lengths are read here.
            return nativeSendH264SPSPPS(address, spsData, spsData.length, ppsData, ppsData.length, timestampUs);
        }

        return false;
    }

    /**
     * 发送 H.264 帧数据
     * @param data 帧数据
     * @return 返回 true 表示发送成功，返回 false 表示发送失败
     */
    public synchronized boolean sendH264Video(byte[] data, long timestampUs) {
        if (address != -1) {
            return nativeSendH264Video(address, data, data.length, timestampUs);
        }

        return false;
    }

    private native long nativeInit(String url, int timeout);

    private native boolean nativeStart(long address);

    private native int nativeSendH264(long address, byte[] data, int length, long timestampUs);

    private native boolean nativeSendH264SPSPPS(long address, byte[] spsData, int spsLen, byte[] ppsData, int ppsLen, long timestampUs);

    private native boolean nativeSendH264Video(long address, byte[] data, int length, long timestampUs);

    private native void nativeRelease(long address);

    private native void nativeClose(long address);
}
