package com.galbedex.fpvplayer;

/**
 * Static wrappers over native YUV conversion and scaling routines from the yuvhelper library,
 * which is loaded when the class is initialised. Each wrapper passes caller-owned input and output
 * arrays plus dimensions straight through and discards the native int result, so callers get no
 * failure signal.
 */
public class YUVHelper {
    static {
        System.loadLibrary("yuvhelper");
    }

    private static native int nativeI420ToNV21(byte[] input, byte[] ouput, int width, int height);

    private static native int nativeYV12ToNV21(byte[] input, byte[] ouput, int width, int height);

    private static native int nativeNV12ToNV21(byte[] input, byte[] ouput, int width, int height);

    private static native int nativeNV21Scale(byte[] src, int srcWidth, int srcHeight, byte[] dst,
                                              int dstWidth, int dstHeight);

    /**
     * 将 I420 格式数据转换成 NV21 格式数据.
     */
    public static void I420ToNV21(byte[] in, byte[] ouput, int width, int height) {
        nativeI420ToNV21(in, ouput, width, height);
    }

    public static void YV12ToNV21(byte[] input, byte[] output, int width, int height) {
        nativeYV12ToNV21(input, output, width, height);
    }

    public static void NV12ToNV21(byte[] input, byte[] output, int width, int height) {
        nativeNV12ToNV21(input, output, width, height);
    }

    /**
     * Scales an NV21 frame of the source size into dst at the destination size; dst is allocated
     * by the caller.
     */
    public static void NV21Scale(byte[] src, int srcWidth, int srcHeight, byte[] dst,
                                 int dstWidth, int dstHeight) {
        nativeNV21Scale(src, srcWidth, srcHeight, dst, dstWidth, dstHeight);
    }
}
