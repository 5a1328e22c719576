/*
 * Pulls a video stream from a URL through a native client handle and hands frames to a
 * PullStreamListener. initPull, startPull, stopPull and releasePull each queue a task on one
 * single-thread executor, so the native init, connect, close and release calls run one at a time,
 * in call order. After a successful connect, a GetFrameThread polls nativeGetFrame and forwards
 * frames while isStart is true. A failed connect reports an error and retries about once per
 * second until the stream connects or is stopped.
 */
package com.galbedex.fpvplayer.ffmpeg;

import com.galbedex.fpvplayer.MyLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegStreamClient {
    public static final String TAG = "FFmpegRTSPStream";

    private String url = "";
    private volatile boolean isPrepare = false;
    private volatile boolean isStart = false;
    private volatile boolean isConnected = false;

    public static final int VIDEO_CODEC_TYPE_H264 = 1;
    public static final int VIDEO_CODEC_TYPE_H265 = 2;

    public static final int RTSP_MODE_AUTO = 0;
    public static final int RTSP_MODE_TCP = 1;
    public static final int RTSP_MODE_UDP = 2;
    /**
     * Read only inside the task queued by initPull, so a change after that task has run has no
     * effect.
     */
    private int rtspMode = RTSP_MODE_UDP;

    private PullStreamListener listener;
    /**
     * Zero means no native client exists. The handle is written on the executor thread and read by
     * the frame thread, hence volatile.
     */
    private volatile long ffmpegHelperAddress = 0;
    private GetFrameThread getFrameThread;
    private ExecutorService executorService;
    /**
     * Guards isStart so the caller, executor and frame threads agree on whether delivery is
     * wanted.
     */
    private final Object lock = new Object();

    static {
        System.loadLibrary("ffmpeghelper");
    }

    /**
     * Returns false instead of throwing when execute fails, for example a
     * RejectedExecutionException after releasePull has shut the executor down, or a
     * NullPointerException before initPull has created it.
     */
    private boolean exec(Runnable runnable) {
        try {
            executorService.execute(runnable);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isThreadMaxPriority = false;

    public boolean isThreadMaxPriority() {
        return isThreadMaxPriority;
    }

    public void setThreadMaxPriority(boolean threadMaxPriority) {
        isThreadMaxPriority = threadMaxPriority;
    }

    /**
     * 初始化拉流客户端
     * @param url 拉流地址
     * @return 发起创建请求成功与否
     * */
    public boolean initPull(String url) {
        this.url = url;
        // Creates a new executor on each call. The init task therefore runs before any later
        // start, stop or release task.
        executorService = Executors.newSingleThreadExecutor();
        return exec(new Runnable() {
            @Override
            public void run() {
                ffmpegHelperAddress = nativeInitClient(url, rtspMode);
                isPrepare = ffmpegHelperAddress != 0;
            }
        });
    }

    /**
     * 开始拉流
     * @return 发起拉流请求成功与否
     * */
    public boolean startPull() {
        synchronized (lock) {
            // Set synchronously. A stopPull called before this task runs clears the flag, and the
            // queued task then skips connecting.
            isStart = true;
        }
        return exec(new Runnable() {
            @Override
            public void run() {
                boolean isOpen;
                synchronized (lock) {
                    isOpen = isStart;
                }
                // Connects only if starting is still wanted, not already connected, and init
                // produced a handle.
                if (isOpen && !isConnected && ffmpegHelperAddress != 0) {
                    if (ffmpegHelperAddress != 0) {
                        isConnected = nativeStartStream(ffmpegHelperAddress);
                    }
                    PullStreamListener listener = FFmpegStreamClient.this.listener;
                    if (isConnected) {
                        if (listener != null) {
                            listener.onPullStreamConnected();
                        }
                        // Open Successful
                        GetFrameThread thread = getFrameThread;
                        // Any earlier frame thread is interrupted and joined before being
                        // replaced, so only one thread polls the handle at a time.
                        if (thread != null && thread.isRun) {
                            try {
                                thread.syncClose();
                            } catch (Exception ignored) {
                            }
                        }
                        getFrameThread = new GetFrameThread();
                        getFrameThread.start();
                    } else {
                        if (listener != null) {
                            listener.onPullStreamError(0);
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }
                        // Resubmits this same runnable at the back of the queue after blocking the
                        // executor for one second. A stopPull queued meanwhile runs first and
                        // clears isStart, ending the retries. Two failed attempts give two
                        // onPullStreamError(0) calls about a second apart.
                        exec(this);
                    }
                }
            }
        });
    }

    /**
     * 停止拉流
     * */
    public void stopPull() {
        synchronized (lock) {
            isStart = false;
        }
        exec(new Runnable() {
            @Override
            public void run() {
                // The disconnect callback fires only if a connect had succeeded.
                if (isConnected) {
                    PullStreamListener listener = FFmpegStreamClient.this.listener;
                    if (listener != null) {
                        listener.onPullStreamDisconnected();
                    }
                }
                if (ffmpegHelperAddress != 0) {
                    nativeRequestCloseStream(ffmpegHelperAddress);
                }
                // The frame thread is joined after the close request and before nativeCloseStream
                // and nativeReleaseStream, so it has stopped polling before the stream is closed.
                GetFrameThread thread = getFrameThread;
                if (thread != null && thread.isRun) {
                    try {
                        thread.syncClose();
                    } catch (Exception ignored) {
                    }
                }
                getFrameThread = null;
                if (ffmpegHelperAddress != 0) {
                    nativeCloseStream(ffmpegHelperAddress);
                }
                if (ffmpegHelperAddress != 0) {
                    nativeReleaseStream(ffmpegHelperAddress);
                    // isConnected is cleared only when a handle exists, which lets a later
                    // startPull reconnect.
                    isConnected = false;
                }
            }
        });
    }

    /**
     * 释放拉流客户端
     * */
    public void releasePull() {
        // Cleared immediately, before the queued release task has run.
        isPrepare = false;
        // Captured locally so the shutdown reaches this executor even if initPull later replaces
        // the field. Tasks queued earlier still run, but later exec calls return false.
        ExecutorService localExecutorService = executorService;
        exec(new Runnable() {
            @Override
            public void run() {
                if (ffmpegHelperAddress != 0) {
                    nativeReleaseClient(ffmpegHelperAddress);
                    ffmpegHelperAddress = 0;
                }
                localExecutorService.shutdown();
            }
        });
    }

    private class GetFrameThread extends Thread {

        /**
         * Set by start and cleared by syncClose or interrupt. The polling loop ends on its next
         * check.
         */
        boolean isRun = false;

        @Override
        public synchronized void start() {
            isRun = true;
            super.start();
        }

        /**
         * Blocks the caller until run has returned. The interrupt cuts short the thread's 8 ms
         * sleep.
         */
        public synchronized void syncClose() {
            if (isRun) {
                isRun = false;
                try {
                    super.interrupt();
                } catch (Exception ignored) {
                }
                try {
                    super.join();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public synchronized void interrupt() {
            isRun = false;
            super.interrupt();
        }

        @Override
        public void run() {
            if (isThreadMaxPriority) {
                // On Android, -20 is the highest priority setThreadPriority accepts. Otherwise
                // only the Java priority is raised.
                android.os.Process.setThreadPriority(-20);
            } else {
                setPriority(MAX_PRIORITY);
            }
            Thread.currentThread().setName("FPVPlayer_Get_Frame");
            while (isRun) {
                try {
                    // A frame is forwarded only while isStart is true, and the loop polls again at
                    // once without sleeping. Frames that arrive after stopPull are dropped.
                    FrameInfo frame = nativeGetFrame(ffmpegHelperAddress);
                    if (frame != null) {
                        boolean isOpen = false;
                        synchronized (lock) {
                            if (isStart) {
                                isOpen = isStart;
                            }
                        }
                        if (isOpen) {
                            PullStreamListener listener = FFmpegStreamClient.this.listener;
                            if (listener != null) {
                                listener.onPullFrame(frame);
                            }
                        }
                        continue;
                    }
                } catch (Exception e) {
                    MyLogger.kLog().e(e);
                    // An exception is logged and polling resumes immediately, skipping the sleep.
                    continue;
                }
                try {
                    // Reached only when no frame was ready, which limits polling to roughly one
                    // call every 8 ms while idle.
                    Thread.sleep(8);
                } catch (Exception ignored) {
                }
            }
            MyLogger.kLog().e("停止获取视频帧");
        }
    }

    //设置RTSP监听器
    public void setStreamListener(PullStreamListener listener) {
        // Each reader copies this field into a local before its null check, so a concurrent change
        // cannot cause a null call between the check and the use.
        this.listener = listener;
    }

    //判断是否拉流成功
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 设置RTSP拉流模式
     * 注：只能在initPull前设置
     * @param rtspMode 拉流模式 值：RTSP_MODE_AUTO 或 RTSP_MODE_TCP 或 RTSP_MODE_UDP
     * */
    public void setRTSPMode(int rtspMode) {
        this.rtspMode = rtspMode;
    }

    private native long nativeInitClient(String url, int rtspMode);

    private native boolean nativeStartStream(long address);

    private native FrameInfo nativeGetFrame(long address);

    private native void nativeCloseStream(long address);

    private native void nativeRequestCloseStream(long address);

    private native void nativeReleaseStream(long address);

    private native void nativeReleaseClient(long address);
}
