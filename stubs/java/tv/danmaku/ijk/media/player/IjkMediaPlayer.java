// Stand-in for ijkplayer's IjkMediaPlayer (a video player, not rebuilt here), which no registry
// here serves. It lets the app's IjkVideoView2 run: prepareAsync reports onPrepared when the data
// source's host and port accept a TCP connection (a local data source: when its first byte reads) and
// onError when they don't. Once started, and while the connection stays open, it queues an empty
// frame to its surface five times a second, as the libfpvplayer stand-in hands blank frames to its
// callbacks; it decodes and draws nothing. stop and release close the connection.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Reported for a source that cannot be opened: the error IjkVideoView2 reopens the stream on. */
    private static final int MEDIA_ERROR_OPEN = -10000;
    private static final int RTSP_PORT = 554;
    private static final int FRAME_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long socketTimeoutMicros = 5_000_000L;
    private Uri uri;
    private IMediaDataSource dataSource;
    private volatile Surface surface;
    private Socket socket;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    /** Options steer demuxing and decoding, which the stand-in does not do; only the socket timeout applies. */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_FORMAT && "stimeout".equals(name)) socketTimeoutMicros = value;
    }

    public void setOption(int category, String name, String value) {
    }

    /** There is no sound to set the volume of. */
    public void setVolume(float left, float right) {
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.uri = uri;
    }

    public void setDataSource(String path) {
        this.uri = Uri.parse(path);
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Keeping the screen on goes through a SurfaceHolder; a player given a Surface has none. */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** A live stream never completes, and the stand-in has no info or buffering to report. */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void resetListeners() {
        onPreparedListener = null;
        onErrorListener = null;
    }

    /** Opens the source on a thread of its own and reports the outcome on the main thread. */
    public void prepareAsync() {
        final Uri source = uri;
        final IMediaDataSource local = dataSource;
        new Thread(() -> {
            boolean opened = local != null ? hasBytes(local) : connect(source);
            handler.post(() -> {
                if (opened && onPreparedListener != null) onPreparedListener.onPrepared(this);
                if (!opened && onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_OPEN, 0);
            });
        }, "IjkMediaPlayer").start();
    }

    private static boolean hasBytes(IMediaDataSource source) {
        try {
            return source.getSize() > 0 && source.readAt(0, new byte[1], 0, 1) == 1;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean connect(Uri source) {
        if (source == null || source.getHost() == null) return false;
        Socket connection = new Socket();
        try {
            int port = source.getPort() < 0 ? RTSP_PORT : source.getPort();
            connection.connect(new InetSocketAddress(source.getHost(), port), (int) (socketTimeoutMicros / 1000));
        } catch (IOException e) {
            return false;
        }
        synchronized (this) {
            // A reset while connecting drops the source: the connection is not kept.
            if (source != uri) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
                return false;
            }
            socket = connection;
        }
        return true;
    }

    @Override
    public synchronized void start() {
        final Socket connection = socket;
        if (connection != null) new Thread(() -> play(connection), "IjkMediaPlayer-frames").start();
    }

    /** Queues an empty frame every 200 ms until the stream ends or the connection is closed. */
    private void play(Socket connection) {
        byte[] data = new byte[4096];
        try {
            connection.setSoTimeout(FRAME_INTERVAL_MS);
            while (true) {
                try {
                    if (connection.getInputStream().read(data) < 0) return;
                } catch (SocketTimeoutException noData) {
                    // The stream is still open.
                }
                Surface target = surface;
                if (target != null && target.isValid()) target.unlockCanvasAndPost(target.lockCanvas(null));
            }
        } catch (IOException | RuntimeException closed) {
            // stop, reset or release closed the connection.
        }
    }

    public void stop() {
        close();
    }

    public synchronized void reset() {
        close();
        uri = null;
        dataSource = null;
    }

    public void release() {
        reset();
        surface = null;
        resetListeners();
    }

    private synchronized void close() {
        try {
            if (socket != null) socket.close();
            if (dataSource != null) dataSource.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
