/*
 * A mutable holder for encoding values. The fields are public and can also be read through the
 * flip getters.
 */
package com.galbedex.rcsdk.common.payload;

/** The camera's encoding: flips, frame rate, GOP and bitrate (kbit/s). */
public class VideoConfig {
    public boolean hFlip;
    public boolean vFlip;
    public int frameRate;
    public int gop;
    public int bitRate;

    public VideoConfig(boolean hFlip, boolean vFlip, int frameRate, int gop, int bitRate) {
        this.hFlip = hFlip;
        this.vFlip = vFlip;
        this.frameRate = frameRate;
        this.gop = gop;
        this.bitRate = bitRate;
    }

    /**
     * Java bytes are signed, so widening keeps the sign. A frame rate of 200 arrives as byte -56
     * and is stored as -56.
     */
    public VideoConfig(boolean hFlip, boolean vFlip, byte frameRate, byte gop, int bitRate) {
        this(hFlip, vFlip, (int) frameRate, (int) gop, bitRate);
    }

    public boolean isHFlip() {
        return hFlip;
    }

    public boolean isVFlip() {
        return vFlip;
    }
}
