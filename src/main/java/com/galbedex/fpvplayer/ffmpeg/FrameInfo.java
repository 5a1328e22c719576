/*
 * Immutable holder for one encoded video frame and its stream properties. Every field is set once
 * in the constructor and only read back through the getters.
 */
package com.galbedex.fpvplayer.ffmpeg;

/** One encoded frame as the player reads it; made by the native player. codecType: 1 H.264, 2 H.265. */
public class FrameInfo {
    /**
     * The array is stored as passed, without a copy, so anyone who changes it later also changes
     * what getData returns.
     */
    private final byte[] data;
    private final int frameSize;
    private final long stamp;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int codecType;
    /**
     * Marks a frame that can be decoded without any earlier frame.
     */
    private final boolean keyFrame;

    public FrameInfo(byte[] data, int frameSize, long stamp, int width, int height, int frameRate, int codecType, boolean keyFrame) {
        this.data = data;
        this.frameSize = frameSize;
        this.stamp = stamp;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.codecType = codecType;
        this.keyFrame = keyFrame;
    }

    public byte[] getData() { return data; }
    public int getFrameSize() { return frameSize; }
    public long getStamp() { return stamp; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getFrameRate() { return frameRate; }
    public int getCodecType() { return codecType; }
    public boolean isKeyFrame() { return keyFrame; }
}
