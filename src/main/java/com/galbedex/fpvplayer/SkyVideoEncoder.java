/*
 * Encodes raw YUV frames to H.264, using either the platform MediaCodec encoder or an x264
 * software encoder, and hands the SPS, PPS, key frames and other frames to one callback. Producers
 * on any thread call putYUV or a typed put, which copies the frame into a single buffer guarded by
 * yuvBuffLock and notifies the push thread. The push thread builds the chosen encoder on the first
 * frame it takes, using the settings stored by start, and feeds it at the frame rate. The drain
 * thread reads MediaCodec output once the push thread has published the codec. start must run
 * before frames are encoded, and stop closes both threads, releasing the encoder on the way.
 */
package com.galbedex.fpvplayer;

import static android.media.MediaCodec.CONFIGURE_FLAG_ENCODE;
import static android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
import static android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
import static android.media.MediaFormat.KEY_BITRATE_MODE;
import static android.media.MediaFormat.KEY_BIT_RATE;
import static android.media.MediaFormat.KEY_FRAME_RATE;
import static android.media.MediaFormat.KEY_I_FRAME_INTERVAL;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.galbedex.fpvplayer.x264.X264EncodeResult;
import com.galbedex.fpvplayer.x264.X264Encoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Two worker threads: PushYUVThread takes the newest frame from yuvBuff at most once per frame
 * interval, converts it to NV21, scales it and feeds MediaCodec (as NV12) or x264.
 * DrainEncodeThread pulls MediaCodec output and passes it to the callback tagged with the type
 * constants below.
 */
public class SkyVideoEncoder {
    /**
     * H264_IDR, H264_SPS and H264_PPS equal the H.264 nal_unit_type values 5, 7 and 8; H264_FRAME,
     * 0, tags every other encoded frame. Every callback packet carries one of these four as its
     * type.
     */
    public static final int H264_FRAME = 0;
    public static final int H264_IDR = 5;
    public static final int H264_SPS = 7;
    public static final int H264_PPS = 8;
    /**
     * Pixel format codes accepted by putYUV and stored in yuvPixelFormat; the push thread turns
     * each of them into NV21 before scaling and encoding.
     */
    public static final int PIXEL_FORMAT_YUV420P = 1;
    //默认是NV21 也就是 YUV420sp
    public static final int PIXEL_FORMAT_NV21 = 2;
    public static final int PIXEL_FORMAT_NV12 = 3;
    public static final int PIXEL_FORMAT_YV12 = 4;
    /**
     * Created lazily by the push thread and published only after configure and start succeed; the
     * drain thread polls this field, and the push thread releases and nulls it when it exits.
     */
    private MediaCodec mediaCodec = null;
    /**
     * Also created lazily on the push thread, used only while useSoftEncoder is set, and stopped
     * and released when that thread exits.
     */
    private X264Encoder x264Encoder = null;
    private DrainEncodeThread encodeThread;
    private PushYUVThread pushYuvThread;
    private VideoEncoderCallBack videoEncoderCallBack;
    /**
     * These defaults hold until start replaces them: 15 fps, 1,000,000 bit/s and 1280x720 output.
     * The frame rate must be positive, because both the pacing interval and the pts step divide by
     * it.
     */
    private int mFrameRate = 15;
    private int bitrate = 1000 * 1000;

    private int dstWidth = 1280, dstHeight = 720;

    /**
     * Counts frames handed to an encoder; pts is frameIndex times 1000000 / frame rate
     * microseconds, so at 15 fps frame 3 gets 3 * 66666 = 199998. start resets it to 0.
     */
    private int frameIndex = 0;

    /**
     * Chooses x264 over MediaCodec; the push thread reads it again for every frame.
     */
    private boolean useSoftEncoder = false;

    /**
     * Latest frame from the producer, yuvWidth * yuvHeight * 3 / 2 bytes. Each put overwrites it,
     * so frames arriving between two pushes are dropped and only the newest is encoded.
     */
    private byte[] yuvBuff;
    private int yuvWidth = 0, yuvHeight = 0;
    /**
     * Millisecond time of the last copy into yuvBuff, and the copy time the push thread last
     * consumed; when the two are equal there is no new frame to encode.
     */
    private long lastCopyYuvTime = 0, lastUseCopyYuvTime = 0;
    private int yuvPixelFormat = PIXEL_FORMAT_NV21;
    /**
     * Guards yuvBuff, its size and format and both copy times; it is also the monitor the push
     * thread waits on and the producer notifies.
     */
    private final Object yuvBuffLock = new Object();

    public SkyVideoEncoder() {
    }

    /**
     * Stops any previous session first, so the old push thread has released its encoder before the
     * new settings are stored; the new push thread then builds an encoder with these settings when
     * the first frame arrives. Zeroing yuvWidth and yuvHeight forces the next put to reallocate
     * yuvBuff, and equal copy times keep a frame left from the old session from being pushed.
     */
    public void start(int width, int height, int frameRate, int bitrate, boolean useSoftEncoder) {
        stop();
        mFrameRate = frameRate;
        frameIndex = 0;
        this.bitrate = bitrate;
        dstWidth = width;
        dstHeight = height;
        this.useSoftEncoder = useSoftEncoder;

        yuvWidth = 0;
        yuvHeight = 0;
        lastCopyYuvTime = 0;
        lastUseCopyYuvTime = 0;

        if (pushYuvThread != null) {
            pushYuvThread.syncClose();
        }
        pushYuvThread = new PushYUVThread();
        pushYuvThread.start();

        if (encodeThread != null) {
            encodeThread.syncClose();
        }
        encodeThread = new DrainEncodeThread();
        encodeThread.start();

    }

    public VideoEncoderCallBack getVideoEncoderCallBack() {
        return videoEncoderCallBack;
    }

    public void setVideoEncoderCallBack(VideoEncoderCallBack videoEncoderCallBack) {
        this.videoEncoderCallBack = videoEncoderCallBack;
    }

    /**
     * Reads the field once so a concurrent setter cannot null it between the check and the call.
     * Exceptions from the receiver are swallowed so they cannot end a worker loop. Runs on the
     * drain thread for MediaCodec output and on the push thread for x264 output.
     */
    private void callVideoEncoderCallBack(int type, byte[] data, long pts) {
        VideoEncoderCallBack videoEncoderCallBack = this.videoEncoderCallBack;
        if (videoEncoderCallBack != null) {
            try {
                videoEncoderCallBack.onVideoEncodeData(type, data, pts);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the producer's thread. The buffer is reallocated only when the size changes;
     * 1280x720 gives 1280 * 720 * 3 / 2 = 1382400 bytes. The source must hold at least that many
     * bytes from position 0, otherwise get throws BufferUnderflowException to the caller and
     * lastCopyYuvTime is not advanced.
     */
    private void copyYuvToBuff(ByteBuffer yuv, int width, int height, int pixelFormat) {
        synchronized (yuvBuffLock) {
            if (yuvWidth != width || yuvHeight != height || yuvBuff == null) {
                yuvBuff = new byte[width * height * 3 / 2];
                yuvWidth = width;
                yuvHeight = height;
            }
            yuvPixelFormat = pixelFormat;
            ((Buffer) yuv).position(0);
            yuv.get(yuvBuff);
            lastCopyYuvTime = System.currentTimeMillis();
            // Wakes the push thread if it is waiting for a new frame.
            yuvBuffLock.notify();
        }
    }

    /**
     * Dispatches on the PIXEL_FORMAT_ constants; any other value is ignored and the frame is
     * dropped.
     */
    public void putYUV(ByteBuffer yuv, int width, int height, int pixelFormat) {
        switch (pixelFormat) {
            case PIXEL_FORMAT_YUV420P:
                putI420(yuv, width, height);
                break;
            case PIXEL_FORMAT_NV21:
                putNV21(yuv, width, height);
                break;
            case PIXEL_FORMAT_NV12:
                putNV12(yuv, width, height);
                break;
            case PIXEL_FORMAT_YV12:
                putYV12(yuv, width, height);
                break;
        }
    }

    /**
     * Each typed put only tags the copy with its format; conversion happens later on the push
     * thread.
     */
    public void putI420(ByteBuffer yuv, int width, int height) {
        copyYuvToBuff(yuv, width, height, PIXEL_FORMAT_YUV420P);
    }

    public void putNV21(ByteBuffer yuv, int width, int height) {
        copyYuvToBuff(yuv, width, height, PIXEL_FORMAT_NV21);
    }

    public void putNV12(ByteBuffer yuv, int width, int height) {
        copyYuvToBuff(yuv, width, height, PIXEL_FORMAT_NV12);
    }

    public void putYV12(ByteBuffer yuv, int width, int height) {
        copyYuvToBuff(yuv, width, height, PIXEL_FORMAT_YV12);
    }

    /**
     * The bitrate mode key is set only from API 21; below that the format is left as it is.
     */
    private void configEncoderWithCQ(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaFormat.setInteger(KEY_BITRATE_MODE, BITRATE_MODE_CQ);
        }
    }

    private void configEncoderWithVBR(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaFormat.setInteger(KEY_BITRATE_MODE, BITRATE_MODE_VBR);
        }
    }

    /**
     * Closes the drain thread before the push thread: the push thread stops and releases the
     * MediaCodec as it exits, so by then the drain thread has finished with it. Both joins block
     * until the loops end.
     */
    public void stop() {
        if (encodeThread != null) {
            encodeThread.syncClose();
        }
        encodeThread = null;
        if (pushYuvThread != null) {
            pushYuvThread.syncClose();
        }
        pushYuvThread = null;
    }

    /**
     * MIME type video/avc, used both to pick the encoder and to build its format.
     */
    private String encodeType() {
        return MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    /**
     * Only reads MediaCodec output; x264 output is sent directly from the push thread.
     */
    private class DrainEncodeThread extends Thread {
        boolean isRun = false;
        final Object lock = new Object();

        public DrainEncodeThread() {
        }

        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            super.run();
            while (isRun) {
                // Snapshot of the field; while it is null (no frame yet, or soft encoding) the
                // thread waits up to 16 ms on lock, which syncClose notifies to end the wait
                // early.
                MediaCodec mediaCodec = SkyVideoEncoder.this.mediaCodec;
                if (mediaCodec == null) {
                    synchronized (lock) {
                        try {
                            lock.wait(16);
                        } catch (Exception e) {
                        }
                    }
                    continue;
                }
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                try {
                    // Timeout 0 makes the call non-blocking: negative results such as try-again or
                    // format-changed end the inner loop, and the outer loop polls again at once
                    // while a codec exists.
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    while (outputBufferIndex >= 0) {
                        // Codec-config buffers are released without being sent; SPS and PPS are
                        // sent instead from the output format's csd-0 and csd-1 ahead of each key
                        // frame.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                            continue;
                        }
                        boolean keyFrame = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        if (keyFrame) {
                            // Sending SPS then PPS before every IDR, with that frame's pts, lets a
                            // receiver that joins mid-stream begin decoding at any key frame.
                            MediaFormat outputFormat = mediaCodec.getOutputFormat(outputBufferIndex);
                            if (outputFormat != null) {
                                ByteBuffer SPS = outputFormat.getByteBuffer("csd-0"); // SPS
                                ByteBuffer PPS = outputFormat.getByteBuffer("csd-1"); // PPS
                                if (SPS != null) {
                                    final byte[] data = new byte[SPS.capacity()];
                                    SPS.get(data);
                                    callVideoEncoderCallBack(H264_SPS, data, bufferInfo.presentationTimeUs);
                                }
                                if (PPS != null) {
                                    final byte[] data = new byte[PPS.capacity()];
                                    PPS.get(data);
                                    callVideoEncoderCallBack(H264_PPS, data, bufferInfo.presentationTimeUs);
                                }
                            }
                        }
                        // Copies bufferInfo.size bytes out before releasing the buffer, because
                        // the codec reuses it after release.
                        ByteBuffer buffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                        byte[] data = new byte[bufferInfo.size];
                        buffer.get(data);
                        if (keyFrame) {
                            callVideoEncoderCallBack(H264_IDR, data, bufferInfo.presentationTimeUs);
                        } else {
                            callVideoEncoderCallBack(H264_FRAME, data, bufferInfo.presentationTimeUs);
                        }
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    }
                } catch (Exception e) {
                    // Errors are logged and the loop continues; only isRun ends it.
                    MyLogger.kLog().e(e);
                }
            }
        }

        @Override
        public synchronized void start() {
            // Set before the thread starts so run does not exit at once.
            isRun = true;
            super.start();
        }

        /**
         * Clears isRun under lock and notifies to cut short the 16 ms idle wait, then joins. If
         * the calling thread is interrupted while joining, this thread is interrupted instead of
         * waited for.
         */
        public void syncClose() {
            synchronized (lock) {
                isRun = false;
                lock.notify();
            }
            try {
                this.join();
            } catch (Exception e) {
                try {
                    this.interrupt();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Owns encoder creation, frame conversion and encoder release. Its buffers are used only by
     * this thread, so only the copy out of yuvBuff needs the lock.
     */
    private class PushYUVThread extends Thread {
        boolean isRun = false;
        final Object lock = new Object();
        /**
         * This thread's copy of the latest frame, with its size yw x yh and format yPixelFormat;
         * convertYuvBuff holds it as NV21 at source size when the source is not already NV21.
         */
        byte[] yuv = null;
        byte[] convertYuvBuff;
        int yw = 0;
        int yh = 0;
        long lastPushTime = 0;
        /**
         * Allocated once at output size, which changes only through start, and start builds a new
         * thread.
         */
        byte[] scaleYuvBuff;
        byte[] nv12Buff;
        int yPixelFormat;

        public PushYUVThread() {
        }

        /**
         * COLOR_FormatYUV420SemiPlanar takes NV12 (U before V). Swapping each chroma pair of an
         * NV21 frame gives it, which is what NV12ToNV21 does in either direction.
         */
        byte[] toNV12(byte[] nv21, int width, int height) {
            // Reused across frames and reallocated only when the frame length changes.
            if (nv12Buff == null || nv12Buff.length != nv21.length) {
                nv12Buff = new byte[nv21.length];
            }
            YUVHelper.NV12ToNV21(nv21, nv12Buff, width, height);
            return nv12Buff;
        }

        @Override
        public void run() {
            super.run();
            while (isRun) {
                synchronized (yuvBuffLock) {
                    long now = System.currentTimeMillis();
                    // Paces input: at 15 fps the gap must reach 1000 / 15 - 1 = 65 ms before
                    // another frame is taken, otherwise it waits 1 ms and checks again. A frame
                    // rate of zero would throw ArithmeticException here.
                    if (now - lastPushTime < (1000 / mFrameRate) - 1) {//末尾预留一个ms的时间来等待
                        try {
                            yuvBuffLock.wait(1);
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    // No copy newer than the one last taken: waits up to 16 ms or until
                    // copyYuvToBuff notifies.
                    if (lastCopyYuvTime == lastUseCopyYuvTime || yuvBuff == null) {
                        try {
                            yuvBuffLock.wait(16);
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    if (yuv == null) {
                        yuv = new byte[yuvBuff.length];
                    }
                    if (yuv.length != yuvBuff.length) {
                        yuv = new byte[yuvBuff.length];
                    }
                    yw = yuvWidth;
                    yh = yuvHeight;
                    // Copying under the lock and encoding outside it keeps producers from blocking
                    // during conversion and encoding.
                    System.arraycopy(yuvBuff, 0, yuv, 0, yuvBuff.length);
                    lastUseCopyYuvTime = lastCopyYuvTime;
                    yPixelFormat = yuvPixelFormat;
                    lastPushTime = now;
                }

                // The path is chosen per frame, and only the path in use creates its encoder.
                if (useSoftEncoder) {
                    pushToX264();
                } else {
                    pushToMediaCodec();
                }

            }

            //close source
            try {
                // Runs once the loop ends, on this thread; stop errors are ignored and both fields
                // are nulled, so the next session creates fresh encoders.
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                }
            } catch (Exception e) {
            }
            mediaCodec = null;
            if (x264Encoder != null) {
                x264Encoder.stop();
                x264Encoder.release();
            }
            x264Encoder = null;
        }

        @Override
        public synchronized void start() {
            isRun = true;
            super.start();
        }

        /**
         * This thread waits on yuvBuffLock, not lock, so it sees the cleared flag only after its
         * current timed wait (at most 16 ms) or encode finishes, then releases the encoders before
         * join returns.
         */
        public void syncClose() {
            synchronized (lock) {
                isRun = false;
                lock.notify();
            }
            try {
                this.join();
            } catch (Exception e) {
                try {
                    this.interrupt();
                } catch (Exception e1) {
                }
            }
        }

        @SuppressLint("WrongConstant")
        void pushToMediaCodec() {
            try {
                MediaCodec mediaCodec = SkyVideoEncoder.this.mediaCodec;
                if (mediaCodec == null) {
                    if (yw <= 0 || yh <= 0) {
                        return;
                    }
                    mediaCodec = MediaCodec.createEncoderByType(encodeType());
                    MyLogger.kLog().e("createEncoderByType :" + mediaCodec.getName());

                    // The encoder is configured at the output size, not the source size; frames of
                    // another size are scaled to it below. Disabling B-frames from API 29 keeps
                    // output in input order.
                    MediaFormat format = MediaFormat.createVideoFormat(encodeType(), dstWidth, dstHeight);
                    format.setInteger(KEY_BIT_RATE, bitrate);
                    format.setInteger(KEY_FRAME_RATE, mFrameRate);
                    format.setInteger(KEY_I_FRAME_INTERVAL, 1);//一秒一个关键帧
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        format.setInteger(MediaFormat.KEY_PRIORITY, 0);////编码器的优先级，0:实时  1: 非实时
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        format.setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0);
                    }
                    // Semi-planar 4:2:0 input, which toNV12 fills below.
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                    try {
                        mediaCodec.configure(format, null, null, CONFIGURE_FLAG_ENCODE);
                        mediaCodec.start();
                    } catch (Exception e) {
                        mediaCodec.release();
                        throw e;
                    }
                    // Published only after start succeeded, so the drain thread never sees an
                    // unstarted codec.
                    SkyVideoEncoder.this.mediaCodec = mediaCodec;
                }
                // Non-blocking: when no input buffer is free the frame is dropped and frameIndex
                // does not advance.
                int bufferInfoIndex = mediaCodec.dequeueInputBuffer(0);
                if (bufferInfoIndex >= 0) {
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(bufferInfoIndex);
                    // frameIndex advances as soon as an input buffer is obtained.
                    long pts = frameIndex * (1000000L / mFrameRate);
                    frameIndex++;
                    if (inputBuffer != null) {
                        ((Buffer) inputBuffer).rewind();
                        // Source and output byte counts for 4:2:0; 640x480 gives 460800 and
                        // 1280x720 gives 1382400, the size queued below.
                        int roteImageSize = yw * yh * 3 / 2;
                        int dstSize = dstWidth * dstHeight * 3 / 2;
                        // Each branch brings the frame to NV21, scales it to the output size when
                        // the sizes differ, then swaps chroma to NV12 for the codec.
                        switch (yPixelFormat) {
                            case PIXEL_FORMAT_YUV420P: {
                                if (convertYuvBuff == null || convertYuvBuff.length != roteImageSize) {
                                    convertYuvBuff = new byte[roteImageSize];
                                }
                                YUVHelper.I420ToNV21(yuv, convertYuvBuff, yw, yh);

                                if (yw == dstWidth && yh == dstHeight) {
                                    inputBuffer.put(toNV12(convertYuvBuff, yw, yh));
                                } else {
                                    if (scaleYuvBuff == null) {
                                        scaleYuvBuff = new byte[dstSize];
                                    }
                                    YUVHelper.NV21Scale(convertYuvBuff, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                                    inputBuffer.put(toNV12(scaleYuvBuff, dstWidth, dstHeight));
                                }

                                mediaCodec.queueInputBuffer(bufferInfoIndex, 0, dstSize, pts, 0);
                            }
                            break;
                            // NV21 input skips the conversion step.
                            case PIXEL_FORMAT_NV21: {
                                if (yw == dstWidth && yh == dstHeight) {
                                    inputBuffer.put(toNV12(yuv, yw, yh));
                                } else {
                                    if (scaleYuvBuff == null) {
                                        scaleYuvBuff = new byte[dstSize];
                                    }
                                    YUVHelper.NV21Scale(yuv, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                                    inputBuffer.put(toNV12(scaleYuvBuff, dstWidth, dstHeight));
                                }
                                mediaCodec.queueInputBuffer(bufferInfoIndex, 0, dstSize, pts, 0);
                            }
                            break;
                            case PIXEL_FORMAT_NV12: {
                                if (convertYuvBuff == null || convertYuvBuff.length != roteImageSize) {
                                    convertYuvBuff = new byte[roteImageSize];
                                }
                                YUVHelper.NV12ToNV21(yuv, convertYuvBuff, yw, yh);

                                if (yw == dstWidth && yh == dstHeight) {
                                    inputBuffer.put(toNV12(convertYuvBuff, yw, yh));
                                } else {
                                    if (scaleYuvBuff == null) {
                                        scaleYuvBuff = new byte[dstSize];
                                    }
                                    YUVHelper.NV21Scale(convertYuvBuff, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                                    inputBuffer.put(toNV12(scaleYuvBuff, dstWidth, dstHeight));
                                }

                                mediaCodec.queueInputBuffer(bufferInfoIndex, 0, dstSize, pts, 0);
                            }
                            break;
                            case PIXEL_FORMAT_YV12:
                                if (convertYuvBuff == null || convertYuvBuff.length != roteImageSize) {
                                    convertYuvBuff = new byte[roteImageSize];
                                }
                                YUVHelper.YV12ToNV21(yuv, convertYuvBuff, yw, yh);

                                if (yw == dstWidth && yh == dstHeight) {
                                    inputBuffer.put(toNV12(convertYuvBuff, yw, yh));
                                } else {
                                    if (scaleYuvBuff == null) {
                                        scaleYuvBuff = new byte[dstSize];
                                    }
                                    YUVHelper.NV21Scale(convertYuvBuff, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                                    inputBuffer.put(toNV12(scaleYuvBuff, dstWidth, dstHeight));
                                }

                                mediaCodec.queueInputBuffer(bufferInfoIndex, 0, dstSize, pts, 0);
                                break;
                        }

                    }
                }
            } catch (Exception e) {
                MyLogger.kLog().e(e);
            }
        }

        /**
         * Same flow as pushToMediaCodec, but x264 encodes synchronously and its result is sent
         * from this thread.
         */
        void pushToX264() {
            try {
                X264Encoder x264Encoder = SkyVideoEncoder.this.x264Encoder;
                if (x264Encoder == null) {
                    if (yw <= 0 || yh <= 0) {
                        return;
                    }
                    x264Encoder = new X264Encoder();
                    SkyVideoEncoder.this.x264Encoder = x264Encoder;

                    x264Encoder.initEncoder(dstWidth, dstHeight, mFrameRate, bitrate);

                    //配置好后要调用start函数
                    x264Encoder.start();
                }

                int roteImageSize = yw * yh * 3 / 2;
                int dstSize = dstWidth * dstHeight * 3 / 2;

                // Stays null for an unknown pixel format, so nothing is sent and frameIndex does
                // not advance.
                X264EncodeResult encodeResult = null;
                switch (yPixelFormat) {
                    case PIXEL_FORMAT_YUV420P: {
                        if (convertYuvBuff == null || convertYuvBuff.length != roteImageSize) {
                            convertYuvBuff = new byte[roteImageSize];
                        }
                        YUVHelper.I420ToNV21(yuv, convertYuvBuff, yw, yh);

                        if (yw == dstWidth && yh == dstHeight) {
                            encodeResult = x264Encoder.encodeNV21(convertYuvBuff);
                        } else {
                            if (scaleYuvBuff == null) {
                                scaleYuvBuff = new byte[dstSize];
                            }
                            YUVHelper.NV21Scale(convertYuvBuff, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                            encodeResult = x264Encoder.encodeNV21(scaleYuvBuff);
                        }

                    }
                    break;
                    case PIXEL_FORMAT_NV21: {
                        if (yw == dstWidth && yh == dstHeight) {
                            encodeResult = x264Encoder.encodeNV21(yuv);
                        } else {
                            if (scaleYuvBuff == null) {
                                scaleYuvBuff = new byte[dstSize];
                            }
                            YUVHelper.NV21Scale(yuv, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                            encodeResult = x264Encoder.encodeNV21(scaleYuvBuff);
                        }
                    }
                    break;
                    case PIXEL_FORMAT_NV12: {
                        if (convertYuvBuff == null || convertYuvBuff.length != roteImageSize) {
                            convertYuvBuff = new byte[roteImageSize];
                        }
                        YUVHelper.NV12ToNV21(yuv, convertYuvBuff, yw, yh);

                        if (yw == dstWidth && yh == dstHeight) {
                            encodeResult = x264Encoder.encodeNV21(convertYuvBuff);
                        } else {
                            if (scaleYuvBuff == null) {
                                scaleYuvBuff = new byte[dstSize];
                            }
                            YUVHelper.NV21Scale(convertYuvBuff, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                            encodeResult = x264Encoder.encodeNV21(scaleYuvBuff);
                        }
                    }
                    break;
                    case PIXEL_FORMAT_YV12:
                        if (convertYuvBuff == null || convertYuvBuff.length != roteImageSize) {
                            convertYuvBuff = new byte[roteImageSize];
                        }
                        YUVHelper.YV12ToNV21(yuv, convertYuvBuff, yw, yh);

                        if (yw == dstWidth && yh == dstHeight) {
                            encodeResult = x264Encoder.encodeNV21(convertYuvBuff);
                        } else {
                            if (scaleYuvBuff == null) {
                                scaleYuvBuff = new byte[dstSize];
                            }
                            YUVHelper.NV21Scale(convertYuvBuff, yw, yh, scaleYuvBuff, dstWidth, dstHeight);
                            encodeResult = x264Encoder.encodeNV21(scaleYuvBuff);
                        }

                        break;
                }

                // Here frameIndex advances only when the encoder returned a result. SPS, PPS and
                // the frame, whichever are present, go out in that order with the same pts.
                if (encodeResult != null) {
                    long pts = frameIndex * (1000000L / mFrameRate);
                    frameIndex++;

                    byte[] sps = encodeResult.getSps();
                    byte[] pps = encodeResult.getPps();
                    byte[] frame = encodeResult.getFrame();

                    if (sps != null) {
                        callVideoEncoderCallBack(H264_SPS, sps, pts);
                    }

                    if (pps != null) {
                        callVideoEncoderCallBack(H264_PPS, pps, pts);
                    }

                    if (frame != null) {
                        // isKeyFrame chooses between the IDR and the ordinary frame tag.
                        if (encodeResult.isKeyFrame()) {
                            callVideoEncoderCallBack(H264_IDR, frame, pts);
                        } else {
                            callVideoEncoderCallBack(H264_FRAME, frame, pts);
                        }
                    }
                }
            } catch (Exception e) {
                MyLogger.kLog().e(e);
            }
        }
    }
}
