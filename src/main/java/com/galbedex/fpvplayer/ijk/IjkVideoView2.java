/*
 * A FrameLayout that hosts a TextureView and plays a URI through an IjkMediaPlayer drawing onto
 * that texture's Surface. Playback needs both a URI and a Surface, so setVideoURI and the
 * surface-available callback both call openVideo, and whichever comes second actually opens.
 * openVideo builds a low-latency player, issues prepareAsync and moves the state from IDEL to
 * PREPARE; onPrepared starts playback and moves it to PLAYING; stop tears everything down back to
 * IDEL. A watchdog thread compares the SurfaceTexture timestamp every five seconds and, on a
 * stall, posts a stop-and-reopen to the main thread and notifies the listener. stop, openVideo,
 * onPrepared and each watchdog pass all lock the view instance, so they never interleave.
 */
package com.galbedex.fpvplayer.ijk;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.galbedex.fpvplayer.MyLogger;
import com.galbedex.fpvplayer.OnPlayerStateListener;
import com.galbedex.fpvplayer.RtspTransport;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView2 extends FrameLayout {
    private final String TAG = "IjkVideoView2";

    private Uri mUri;
    private Map<String, String> mHeaders;
    private Context mAppContext;
    /**
     * Kept so the watchdog can read the timestamp of the last frame drawn into the texture.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Surface wrapping the current texture; openVideo does nothing while it is null.
     */
    private Surface mSurface;
    private TextureView textureView;
    private IjkMediaPlayer mMediaPlayer = null;  //ijk播放器
    /**
     * Non-null only when setVideoPath got a path containing "adaptationSet"; createPlayer then
     * passes it to the player as a manifest.
     */
    private String mManifestString;
    private Boolean mUsingMediaCodec = true;
    private RtspTransport rtspTransport = RtspTransport.AUTO;
    private OnPlayerStateListener onPlayerStateListener;

    /**
     * Created by each successful openVideo and interrupted by stop, so at most one is referenced
     * at a time.
     */
    private CheckConnectThread checkConnectThread = null; //检测连接是否丢失的线程
    /**
     * Lets a stall trigger one reopen; stays false until the watchdog sees the timestamp move
     * again.
     */
    private boolean isCanReOpenVideoAtCheckConnectThread = true;
    /**
     * Set by onPrepared and by a stall; the next timestamp change then reports onConnected once
     * and clears it.
     */
    private boolean isCanCallBackConnectState = false;

    /**
     * Milliseconds slept between watchdog passes; since a stall needs two equal readings, frames
     * that stop just after a pass are noticed about 5 to 10 seconds later.
     */
    private static final long CHECK_INTERVAL = 5000L;   //检测间隔5秒

    public void setOnPlayerStateListener(OnPlayerStateListener onPlayerStateListener){
        this.onPlayerStateListener = onPlayerStateListener;
    }

    /**
     * IDEL means no player exists, PREPARE means prepareAsync was issued, PLAYING means onPrepared
     * started the player.
     */
    private enum ExecState {
        IDEL, PREPARE, PLAYING
    }

    private ExecState execState = ExecState.IDEL;

    /**
     * Reopen requests from the error listener, the watchdog and failed opens are all posted here,
     * so they run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IjkVideoView2(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    public IjkVideoView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        mAppContext = context.getApplicationContext();
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A new texture means any running player targets an old Surface, so it is stopped
                // and reopened onto this one; stop does nothing when idle.
                mSurface = new Surface(surface);
                mSurfaceTexture = surface;
                stop();
                openVideo();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is released before its Surface, so nothing is left pointing at a
                // released Surface.
                stop();
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        /**
         * 这个函数的作用是将一个 View 添加到一个父 View 中，并指定它的布局参数。
         参数说明：
         textureView：要添加的 View 对象。
         LayoutParams：用于指定 View 的布局参数，用于控制它在父 View 中的位置和大小等属性。
         -1：表示 View 的宽度。在这里，使用 -1 表示宽度填充父 View。
         -1：表示 View 的高度。在这里，使用 -1 表示高度填充父 View。
         Gravity.CENTER：表示 View 在父 View 中的位置，使用 Gravity.CENTER 表示在父 View 中居中显示。

         具体解释：
         View ：是 Android 中的基本 UI 组件，所有的 UI 控件都是 View 的子类，如 TextView、Button 等。
         LayoutParams：是用于指定 View 布局参数的类，包括 View 的宽度、高度、在父 View 中的位置等。
         Gravity：是用于指定 View 在父 View 中的位置的类，包括 Gravity.CENTER、Gravity.LEFT、Gravity.TOP 等。
         0：表示将 View 添加到父 View 的第一个位置，即索引为 0 的位置。在这里，可以根据需要替换为其他索引值，以控制 View 在父 View 中的显示层次。
         在这里，将 textureView View 对象以宽度和高度都填充父 View、 在父 View 中居中显示的方式添加到父 View 中。注意这里的 0 参数，表示将 View 添加到父 View 的第一个位置，即索引为 0 的位置。
         */
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(textureView, 0, lp);
    }

    public void setVideoPath(String path) {
        // A path containing "adaptationSet" is kept whole in mManifestString, and the URI becomes
        // the bare "ijklas:" scheme; createPlayer hands the manifest to the player. A null path
        // throws here.
        if (path.contains("adaptationSet")) {
            mManifestString = path;
            setVideoURI(Uri.parse("ijklas:"));
        } else {
            mManifestString = null;
            setVideoURI(Uri.parse(path));
        }
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    /**是否启用MediaCodec , 如果是H265需要判断手机的MediaCodec是否支持*/
    public void setUsingMediaCodec(boolean usingMediaCodec) {
        mUsingMediaCodec = usingMediaCodec;
    }

    /**实时传输协议选择tcp或udp*/
    public void setRtspTransport(RtspTransport rtspTransport) {
        this.rtspTransport = rtspTransport;
    }

    /**
     * Headers are always null through the public setters. If a player is already PREPARE or
     * PLAYING, openVideo returns at once, so the new URI only takes effect after the next stop and
     * reopen.
     */
    private void setVideoURI(Uri uri, Map<String, String> headers) {
        mUri = uri;
        mHeaders = headers;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing from IDEL. Each teardown call is guarded on its own, so a throwing stop or
     * reset still lets release run and mMediaPlayer is always cleared.
     */
    public synchronized void stop(){

        if (execState != ExecState.PREPARE && execState != ExecState.PLAYING) return;

        MyLogger.kLog().e("关闭视频");

        if (checkConnectThread != null) {
            checkConnectThread.interrupt();
            checkConnectThread = null;
        }

        // Drops any queued reopen so a stop from the outside is not undone 100 ms later.
        mainHandler.removeCallbacks(reOpenVideo);

        if (mMediaPlayer != null) {
            if (execState == ExecState.PLAYING) {
                try { mMediaPlayer.stop(); } catch (Exception ignored) {}
            }
            try { mMediaPlayer.resetListeners(); } catch (Exception ignored) {}
            try { mMediaPlayer.reset(); } catch (Exception ignored) {}
            try { mMediaPlayer.release(); } catch (Exception ignored) {}
            mMediaPlayer = null;
        }

        execState = ExecState.IDEL;
    }

    /**
     * Posted with a 100 ms delay; stop is needed first because openVideo refuses to run unless the
     * state is IDEL.
     */
    private final Runnable reOpenVideo = new Runnable() {
        @Override
        public void run() {
            stop();
            openVideo();
        }
    };

    /**
     * Preconditions: a URI, a Surface and IDEL state; otherwise it silently returns.
     */
    public synchronized void openVideo() {
        if (mUri == null || mSurface == null) return ;

        if (execState != ExecState.IDEL) return;

        MyLogger.kLog().d("打开视频");

        // mUri is non-null here, so createPlayer always leaves a fresh player in mMediaPlayer.
        createPlayer();

        try {
            mMediaPlayer.setSurface(mSurface);

            Context context = getContext();
            String scheme = mUri.getScheme();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE))) {
                String filePath = TextUtils.isEmpty(scheme) ? mUri.toString() : mUri.getPath();
                FileMediaDataSource dataSource = new FileMediaDataSource(new File(filePath));
                mMediaPlayer.setDataSource(dataSource);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mMediaPlayer.setDataSource(mAppContext, mUri, mHeaders);
            } else {
                mMediaPlayer.setDataSource(mUri.toString());
            }
            mMediaPlayer.setScreenOnWhilePlaying(true); //保持屏幕常亮状态
            mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    synchronized (IjkVideoView2.this) {
                        // A late callback after stop finds IDEL and is ignored, so a torn-down
                        // player is never started.
                        if (execState != ExecState.PREPARE) return;
                        // Arms the watchdog to report onConnected once frames start arriving.
                        isCanCallBackConnectState = true;
                        iMediaPlayer.start();
                        execState = ExecState.PLAYING;
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    Log.e(TAG, "onError what = " + what + ",extra = " + extra);
                    // Only this what/extra pair schedules a reopen; every other error is logged
                    // and left alone.
                    if (what == -10000 && extra == 0 ) {
                        mainHandler.postDelayed(reOpenVideo, 100);
                    }
                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d(TAG, "onCompletion");
                }
            });
            mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    Log.d(TAG, "onInfo what = " + what + ",extra = " + extra);
                    return false;
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                    Log.d(TAG, "onBufferingUpdate percent = " + percent);
                }
            });

            // The state is set before prepareAsync so an onPrepared that arrives quickly passes
            // its PREPARE check.
            execState = ExecState.PREPARE;
            mMediaPlayer.prepareAsync();

            //开启检测连接是否丢失的线程
            checkConnectThread = new CheckConnectThread();
            checkConnectThread.start();

        } catch (Exception ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            // IDEL here means the failure happened before prepareAsync, so the half-built player
            // is released at once. Otherwise it is left for the reopen's stop to tear down. A
            // failure that repeats keeps rescheduling itself every 100 ms.
            if (execState == ExecState.IDEL && mMediaPlayer != null) {
                try { mMediaPlayer.release(); } catch (Exception ignored) {}
                mMediaPlayer = null;
            }
            mainHandler.postDelayed(reOpenVideo, 100);
        }
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Only called from openVideo in IDEL, after stop has already nulled mMediaPlayer, so nothing
     * is overwritten.
     */
    private void createPlayer() {
        if (mUri != null) {
            IjkMediaPlayer com = new IjkMediaPlayer();

            // mUsingMediaCodec is a boxed Boolean that is unboxed here; its setter only stores
            // primitives.
            if (mUsingMediaCodec) {                                                     //开启硬解码

                //开启硬解码
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-avc", 1);
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-hevc", 1);

                // 开启自动旋转
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-auto-rotate", 1);
                // 开启硬解码的处理分辨率变更
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-handle-resolution-change", 1);

                //开启硬解码同步
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-sync", 1);

                //不延迟初始化ijkmeta
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ijkmeta-delay-init", 0);
                //不等待渲染开始
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render-wait-start", 0);

            }else{  //使用软解码

                //关闭硬解码
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-avc", 0);
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-hevc", 0);

                com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"probesize", 512);//探测大小 单位为byte
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,"zerolatency", 0);
            }

            //选择rtsp协议是tcp还是udp
            switch (rtspTransport){
                case UDP:
                    com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"rtsp_transport","udp");
                    break;
                case TCP:
                    com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"rtsp_transport","tcp");
                    break;
                default:
                    break;
            }

            // A manifest is read by the "ijklas" demuxer, which plays the stream it names.
            if (mManifestString != null) {
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "iformat", "ijklas");
                com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "manifest_string", mManifestString);
            }

            com.setVolume(1.0F,1.0F);   //设置默认音量

            /**丢帧设置,如果cpu不太好丢帧有利于视频*/
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 120);
            /**禁用音频*/
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);
            // 开启画面显示
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "nodisp", 0);
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rdftspeed", 0);
            // set max fps
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 60);
            // 同步初始化解码器
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async-init-decoder", 0);
            // close auto check fps
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "skip-calc-frame-rate", 0);
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 1);
            //播放前的探测时长
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);

            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);   //激进优化
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);   //关闭此功能后，播放过程中缓冲时不暂停
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 100 );   //最大缓冲
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);         //缓冲多少帧后开始播放
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);             //无限缓冲，一直拉流
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags" , "nobuffer");
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size" , "0");


            //跳过非参考帧的环路滤波与解码
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter",8);
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame",8);

            //socket超时时间，单位微秒
            com.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", 2 * 1000000);


            // The player is published only after every option is set, so openVideo never sees a
            // partly configured one.
            mMediaPlayer = com;
        } else
            mMediaPlayer = null;
    }




    //开启一个线程用于检测画面是否还在刷新
    private class CheckConnectThread extends Thread{
        /**
         * Set true by start and false by interrupt or syncClose; the loop tests it each pass and
         * again under the lock.
         */
        private boolean isRun = false;
        /**
         * Zero means no reading yet, so the first pass can never count as a stall.
         */
        private long lastTimestamp = 0;
        @Override
        public void run() {
            super.run();
            currentThread().setName("IJK_CHECK_THREAD");
            while (isRun){
                try {
                    // Holds the view lock so a pass never overlaps stop or openVideo. The listener
                    // callbacks below therefore run on this thread while the lock is held.
                    synchronized (IjkVideoView2.this){
                        // stop may have interrupted this thread while it waited for the lock, so
                        // isRun is checked again before touching shared state.
                        if (!isRun) break;
                        final SurfaceTexture surfaceTexture = mSurfaceTexture;
                        if (null != surfaceTexture){
                            // A stall is a nonzero timestamp equal to the previous reading. The
                            // callback flag is forced true just before it is tested, so every
                            // stall that schedules a reopen also reports onDisconnect.
                            if (lastTimestamp > 0 && lastTimestamp == surfaceTexture.getTimestamp()){
                                //重连
                                if (isCanReOpenVideoAtCheckConnectThread){
                                    isCanCallBackConnectState = true;
                                    mainHandler.postDelayed(reOpenVideo, 100);
                                    isCanReOpenVideoAtCheckConnectThread = false;
                                    if (isCanCallBackConnectState){
                                        isCanCallBackConnectState = false;
                                        if (null != onPlayerStateListener){
                                            onPlayerStateListener.onDisconnect();
                                        }
                                    }
                                }
                            }

                            //判断视频流是否刷新
                            if (lastTimestamp != surfaceTexture.getTimestamp()){
                                isCanReOpenVideoAtCheckConnectThread = true;
                                if (isCanCallBackConnectState){
                                    isCanCallBackConnectState = false;
                                    if (null != onPlayerStateListener){
                                        onPlayerStateListener.onConnected();
                                    }
                                }
                            }

                            // Records this reading for comparison at the next pass, five seconds
                            // later.
                            lastTimestamp = surfaceTexture.getTimestamp();
                        }
                    }
                }catch (Exception ignored){}

                // The sleep runs outside the lock, so stop can take the lock meanwhile; the
                // interrupt from stop cuts the sleep short and the cleared isRun ends the loop.
                try {Thread.sleep(CHECK_INTERVAL);}catch (Exception ignored){}
            }
        }
        @Override
        public synchronized void start() {
            // isRun must be true before the thread starts, or the loop would exit on its first
            // test.
            isRun = true;
            super.start();
        }

        @Override
        public void interrupt() {
            // Clearing isRun stops the loop even if the interrupt lands outside the sleep and is
            // swallowed.
            isRun = false;
            super.interrupt();
        }

        /**
         * Like interrupt, but it also joins, so the caller blocks until the current pass finishes.
         */
        public void syncClose(){
            isRun = false;
            try {super.interrupt();}catch (Exception ignored){}
            try {super.join();}catch (Exception ignored){}
        }
    }

}
