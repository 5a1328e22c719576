/*
 * Pushes live H.264 video over RTMP: YUV frames handed to putYUV are encoded, the encoder callback
 * forwards parameter sets and frames to the current push stream, and every status change is
 * recorded and passed on to registered listeners. Start, stop and reconnect work runs as commands
 * on one single-thread executor, so these commands take effect strictly in the order queued, and
 * start() queues encoder setup before the connection. A failed connect, or a send made after the
 * failure limit is passed, queues a reconnect that releases the failing stream and opens a new
 * one. The stream, status and failure count are volatile because the encoder callback reads and
 * updates them as well as the commands.
 */
package com.galbedex.fpvplayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveStreamHelper {

    private static final int MAX_SEND_FAIL_COUNT = 20; //最大发送失败次数，超过则认为连接超时，将自动重连

    /**
     * Replaced by each connect command; queued reconnects compare against it by identity to tell
     * whether the stream they were queued for is still current.
     */
    private volatile RTMPPushStream pushStream;
    /**
     * Assigned only when the start command runs, so putYUV does nothing until then.
     */
    private SkyVideoEncoder videoEncoder;

    /**
     * The encoder settings are copied into the start command when start() is called, so the
     * setters below affect only the next start.
     */
    private int width = 1280;
    private int height = 720;
    private int frameRate = 15;
    private int bitrate = 1 * 1000 * 1000;
    private boolean useSoftEncoder = false;

    /**
     * Every start() makes a fresh executor; stop() queues its shutdown behind the teardown, and
     * reStartIfCan checks isShutdown before queuing.
     */
    private volatile ExecutorService cmdHandle;
    private volatile int sendFailCount = 0;  //发送失败次数
    /**
     * Written only through dispenseListener, so it holds the last status dispatched.
     */
    private volatile LiveStreamStatus liveStreamStatus = LiveStreamStatus.IDLE;
    /**
     * Records the status first, then notifies a snapshot of the listeners, so a listener may add
     * or remove listeners during the callback, and an exception thrown by one listener does not
     * stop the rest from being told.
     */
    private final LiveStreamListener dispenseListener = new LiveStreamListener() {
        @Override
        public void onLiveStreamStatus(LiveStreamStatus status, long pts) {
            liveStreamStatus = status;

            for (LiveStreamListener listener : listeners.toArray(new LiveStreamListener[0])) {
                try {
                    listener.onLiveStreamStatus(status, pts);
                } catch (Exception exception) {
                    //ignore
                }
            }
        }
    };

    private String url;
    /**
     * Synchronized because listeners can be added or removed while statuses are being dispatched.
     */
    private final List<LiveStreamListener> listeners = Collections.synchronizedList(new ArrayList<LiveStreamListener>());

    public LiveStreamHelper() {

    }

    /**
     * 开始
     *
     * @param url 推流地址
     */
    public synchronized void start(String url) {
        this.url = url;

        try {
            // The two commands run one after the other on this executor, so the encoder exists
            // before connecting begins; frames encoded before the status reaches CONNECTED are
            // dropped by the callback.
            cmdHandle = Executors.newSingleThreadExecutor();
            cmdHandle.execute(createStartCmd1(width, height, frameRate, bitrate, useSoftEncoder));
            cmdHandle.execute(createStartCmd2(url, false));
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * 结束
     */
    public synchronized void stop() {
        if (cmdHandle != null) {
            try {
                // The encoder and stream are read when the command runs, not when stop() is
                // called. Queued behind any pending start or reconnect.
                cmdHandle.execute(new Runnable() {
                    @Override
                    public void run() {
                        createStopCmd1(videoEncoder).run();
                        // false means a normal stop sends no DISCONNECTED status.
                        createStopCmd2(pushStream, false).run();
                    }
                });
                // Captured so that the shutdown targets this executor even if a later start() has
                // replaced cmdHandle by the time the task runs.
                final ExecutorService localCmdHandle = cmdHandle;
                cmdHandle.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs as the last queued task, after the teardown, so commands already
                        // queued still execute.
                        localCmdHandle.shutdown();
                    }
                });
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * 重新推流
     */
    private void reStartIfCan() {
        if (cmdHandle != null && !cmdHandle.isShutdown()) {
            // DISCONNECTED is reported only when the failing stream had been connected; after
            // CONNECT_FAIL the teardown stays silent.
            boolean isConnected = liveStreamStatus == LiveStreamStatus.CONNECTED || liveStreamStatus == LiveStreamStatus.TRANSFERRING;
            // Captured at queue time; several failures in a row can each queue a reconnect for the
            // same stream.
            final RTMPPushStream failedPushStream = pushStream;
            final Runnable stopCmd = createStopCmd2(failedPushStream, isConnected);
            final Runnable startCmd = createStartCmd2(url, true);
            cmdHandle.execute(new Runnable() {
                @Override
                public void run() {
                    // Only the first reconnect queued for a stream acts; later ones find it replaced.
                    if (pushStream == failedPushStream) {
                        // Teardown and the new connection run back to back on the command thread,
                        // so no other command runs between them.
                        stopCmd.run();
                        startCmd.run();
                    }
                }
            });
        }
    }

    private Runnable createStartCmd1(final int width, final int height, final int frameRate, final int bitrate, final boolean useSoftEncoder) {
        return new Runnable() {
            @Override
            public void run() {
                // A new encoder per start; its callback keeps the SPS/PPS cache and the wait flag
                // for the encoder's whole life, across reconnects.
                videoEncoder = new SkyVideoEncoder();
                videoEncoder.setVideoEncoderCallBack(new VideoEncoderCallBack() {
                    byte[] sps, pps; //帧头sps、pps数据缓存
                    boolean isWaitSPSPPS = true; //是否等待SPS、PPS到来
                    long startTimestampUs = 0; //开始直播的时间戳

                    @Override
                    public void onVideoEncodeData(int type, byte[] data, long timestampUs) {
                        // Before a connection exists, and while the status is CONNECT_FAIL,
                        // RECONNECTING or DISCONNECTED, encoder output is discarded.
                        if (liveStreamStatus != LiveStreamStatus.CONNECTED && liveStreamStatus != LiveStreamStatus.TRANSFERRING) {
                            return;
                        }

                        if (liveStreamStatus == LiveStreamStatus.CONNECTED) { //重置发送视频时，需等待SPS、PPS
                            isWaitSPSPPS = true;
                            startTimestampUs = System.currentTimeMillis() * 1000;
                        }

                        // Read once so the whole buffer is handled against one stream even if a
                        // reconnect swaps pushStream meanwhile.
                        RTMPPushStream localPushStream = pushStream;
                        // Timestamps are wall-clock milliseconds times 1000, so 1,500 ms becomes
                        // 1,500,000 µs; this value is the pts for sends and status events.
                        long nowTimestampUs = System.currentTimeMillis() * 1000;

                        if (localPushStream != null) {
                            switch (type) {
                                case 7: //SPS
                                    // Copied and held until a PPS arrives, since both are sent
                                    // together.
                                    sps = new byte[data.length];
                                    System.arraycopy(data, 0, sps, 0, sps.length);
                                    break;

                                case 8: //PPS
                                    pps = new byte[data.length];
                                    System.arraycopy(data, 0, pps, 0, pps.length);
                                    // A PPS triggers sending the cached SPS with it; a success
                                    // here moves the status from CONNECTED to TRANSFERRING, which
                                    // stops the callback from resetting the wait flag on later
                                    // frames.
                                    boolean sendSuc = sendH264SPS_PPSIfCan(localPushStream, sps, pps, nowTimestampUs);
                                    if (sendSuc) {
                                        if (isWaitSPSPPS) {
                                            isWaitSPSPPS = false;
                                        }
                                        dispenseListener.onLiveStreamStatus(LiveStreamStatus.TRANSFERRING, nowTimestampUs);
                                    } else {
                                        // false only once the failure limit has been passed, so a
                                        // single rejected send does not reconnect.
                                        reStartIfCan();
                                    }
                                    break;

                                case 5: //帧
                                    //数据中可能包含多个NALU参数集，需要分隔保留IDR帧和帧分隔信息，再发送
                                    if (!isWaitSPSPPS) {
                                        // When the split returns null the whole buffer is sent as
                                        // is; otherwise only element 2 of the split is sent.
                                        byte[][] naluArray = FrameInfoHelper.splitH264NALU(data);
                                        if (naluArray == null) {
                                            boolean videoSendSuc = sendH264VideoIfCan(localPushStream, data, nowTimestampUs);
                                            if (videoSendSuc) {
                                                dispenseListener.onLiveStreamStatus(LiveStreamStatus.TRANSFERRING, nowTimestampUs);
                                            } else {
                                                reStartIfCan();
                                            }
                                        } else {
                                            boolean videoSendSuc = sendH264VideoIfCan(localPushStream, naluArray[2], nowTimestampUs);
                                            if (videoSendSuc) {
                                                dispenseListener.onLiveStreamStatus(LiveStreamStatus.TRANSFERRING, nowTimestampUs);
                                            } else {
                                                reStartIfCan();
                                            }
                                        }
                                    }
                                    break;

                                // Type 0 buffers go out whole, but only after the parameter sets
                                // have been sent; any type not listed in this switch is ignored.
                                case 0:
                                    if (!isWaitSPSPPS) {
                                        boolean videoSendSuc = sendH264VideoIfCan(localPushStream, data, nowTimestampUs);
                                        if (videoSendSuc) {
                                            dispenseListener.onLiveStreamStatus(LiveStreamStatus.TRANSFERRING, nowTimestampUs);
                                        } else {
                                            reStartIfCan();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                });

                // Uses the settings captured when start() queued this command.
                videoEncoder.start(width, height, frameRate, bitrate, useSoftEncoder);
            }
        };
    }

    private Runnable createStartCmd2(final String url, final boolean isReStartFlag) {
        return new Runnable() {
            @Override
            public void run() {
                // RECONNECTING for reconnects and CONNECTING for the first attempt, both with pts
                // 0.
                if (isReStartFlag) {
                    dispenseListener.onLiveStreamStatus(LiveStreamStatus.RECONNECTING, 0);
                } else {
                    dispenseListener.onLiveStreamStatus(LiveStreamStatus.CONNECTING, 0);
                }

                // Assigned before start() so that a failure inside this command is matched to this
                // stream by reStartIfCan.
                pushStream = new RTMPPushStream();
                pushStream.initPushStream(url, 0);

                boolean isSuc = pushStream.start();
                if (isSuc) {
                    // A new connection gets the full send-failure budget again.
                    sendFailCount = 0;
                    dispenseListener.onLiveStreamStatus(LiveStreamStatus.CONNECTED, 0);
                } else {
                    dispenseListener.onLiveStreamStatus(LiveStreamStatus.CONNECT_FAIL, 0);
                    try {
                        // The pause runs on the command thread, so every queued command waits
                        // behind it.
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each failed attempt queues another reconnect after the pause, so attempts
                    // repeat while the executor is not shut down.
                    reStartIfCan();
                }
            }
        };
    }

    private Runnable createStopCmd1(final SkyVideoEncoder localVideoEncoder) {
        return new Runnable() {
            @Override
            public void run() {
                localVideoEncoder.stop();
            }
        };
    }

    private Runnable createStopCmd2(final RTMPPushStream localPushStream, final boolean callDisconnect) {
        return new Runnable() {
            @Override
            public void run() {
                // release() drops the native handle, so later sends on this object return false
                // instead of reaching native code.
                localPushStream.stop();
                localPushStream.release();
                if (callDisconnect) {
                    dispenseListener.onLiveStreamStatus(LiveStreamStatus.DISCONNECTED, 0);
                }
            }
        };
    }

    /**
     * Returns false only once more than MAX_SEND_FAIL_COUNT failures in a row have built up; a
     * failed send below that still returns true and only raises the count. From 0, twenty-one
     * failures leave the count at 21, and the next call returns false without sending; any success
     * resets it to 0.
     */
    private boolean sendH264VideoIfCan(RTMPPushStream stream, byte[] data, long pts) {
        if (sendFailCount <= MAX_SEND_FAIL_COUNT) {
            boolean isSuc = stream.sendH264Video(data, pts);
            if (isSuc) {
                sendFailCount = 0;
            } else {
                ++sendFailCount;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shares the failure budget with video sends through sendFailCount.
     */
    private boolean sendH264SPS_PPSIfCan(RTMPPushStream stream, byte[] sps, byte[] pps, long pts) {
        if (sendFailCount <= MAX_SEND_FAIL_COUNT) {
            boolean isSuc = stream.sendH264SPSPPS(sps, pps, pts);
            if (isSuc) {
                sendFailCount = 0;
            } else {
                ++sendFailCount;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 提供外部数据进行编码
     */
    public synchronized void putYUV(ByteBuffer videoData, int width, int height, int rotation) {
        // No-op until the start command has created the encoder.
        if (videoEncoder != null) {
            videoEncoder.putYUV(videoData, width, height, rotation);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only changes the values read by the next start().
     */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int rate) {
        this.frameRate = rate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int rate) {
        this.bitrate = rate;
    }

    public boolean isUseSoftEncoder() {
        return useSoftEncoder;
    }

    public void setUseSoftEncoder(boolean use) {
        this.useSoftEncoder = use;
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void addListener(LiveStreamListener listener) {
        if (listener == null) {
            return;
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LiveStreamListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * The last status dispatched, or IDLE before any.
     */
    public LiveStreamStatus getLiveStreamStatus() {
        return liveStreamStatus;
    }
}
