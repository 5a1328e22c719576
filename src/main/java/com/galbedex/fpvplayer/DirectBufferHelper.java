package com.galbedex.fpvplayer;

import java.nio.ByteBuffer;

/** Direct buffers for frames handed to native code. */
public final class DirectBufferHelper {
    private DirectBufferHelper() {
    }

    public static ByteBuffer createDirectBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity);
    }

    /** Nothing to free by hand: a direct buffer's memory goes when the buffer is collected. */
    public static void deleteDirectBuffer(ByteBuffer buffer) {
    }
}
