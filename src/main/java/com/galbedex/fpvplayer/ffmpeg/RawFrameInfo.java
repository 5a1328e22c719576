/*
 * Holds one decoded picture's buffer together with its size, pixel format and timestamp. Only the
 * buffer reference can change, and only to null.
 */
package com.galbedex.fpvplayer.ffmpeg;

import java.nio.ByteBuffer;

/** One decoded picture (pixfmt 0: YUV 4:2:0 planar); made by the native player. */
public class RawFrameInfo {
    private ByteBuffer data;
    private final int width;
    private final int height;
    private final int pixfmt;
    private final long stamp;

    public RawFrameInfo(ByteBuffer data, int width, int height, int pixfmt, long stamp) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.pixfmt = pixfmt;
        this.stamp = stamp;
    }

    public ByteBuffer getData() { return data; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixfmt() { return pixfmt; }
    public long getStamp() { return stamp; }

    /**
     * Drops this object's reference to the buffer so it can be collected once nothing else holds
     * it. After this, getData returns null.
     */
    public void release() {
        data = null;
    }
}
