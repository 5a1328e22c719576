/*
 * Stand-in for the native video player libfpvplayer (a renderer, not rebuilt here). It lets the
 * app's code run: nativeStart reports (after 300 ms, as a stream's setup would take) through FPVPlayer's own callbacks whether the stream URL's
 * host and port accept a TCP connection (callOnConnected, or callOnDisconnect), and while the
 * connection stays open hands plain blank 640x360 frames, five a second, to callOnReadFrame and
 * callOnYUV. It decodes and draws nothing. When the connection ends it reports callOnDisconnect and,
 * with autoReConnect, tries again if callRequestExecReConnect allows.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <poll.h>
#include <fcntl.h>
#include <errno.h>
#include <sys/socket.h>

#define WIDTH 640
#define HEIGHT 360

static JavaVM *vm;

typedef struct {
    jobject player;
    jclass frame_cls; /* looked up in nativeStart: a native thread's FindClass would use another class loader */
    jclass raw_cls;
    char host[256];
    char port[16];
    int auto_reconnect;
    volatile int running;
    pthread_t thread;
    int started;
} Player;

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static int parse_url(const char *url, char *host, char *port) {
    const char *p = strstr(url, "://");
    p = p ? p + 3 : url;
    const char *end = p + strcspn(p, ":/");
    size_t n = (size_t) (end - p);
    if (n == 0 || n >= 256) return -1;
    memcpy(host, p, n);
    host[n] = 0;
    if (*end == ':') {
        size_t m = strcspn(end + 1, "/");
        if (m == 0 || m >= 16) return -1;
        memcpy(port, end + 1, m);
        port[m] = 0;
    } else {
        strcpy(port, "554");
    }
    return 0;
}

static int connect_to(const char *host, const char *port) {
    struct addrinfo hints = {0}, *res;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd >= 0) {
        fcntl(fd, F_SETFL, O_NONBLOCK);
        int ok = connect(fd, res->ai_addr, res->ai_addrlen) == 0;
        if (!ok && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t len = sizeof err;
            ok = poll(&pfd, 1, 2000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0;
        }
        if (!ok) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(res);
    return fd;
}

static void call_void(JNIEnv *env, Player *p, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, p->player);
    (*env)->CallVoidMethod(env, p->player, (*env)->GetMethodID(env, cls, name, "()V"));
    (*env)->DeleteLocalRef(env, cls);
}

static void send_frame(JNIEnv *env, Player *p, long stamp, int key) {
    jclass frame_cls = p->frame_cls;
    jclass raw_cls = p->raw_cls;
    jclass cls = (*env)->GetObjectClass(env, p->player);
    int encoded = 64;
    jbyteArray data = (*env)->NewByteArray(env, encoded);
    jobject frame = (*env)->NewObject(env, frame_cls, (*env)->GetMethodID(env, frame_cls, "<init>", "([BIJIIIIZ)V"),
                                      data, encoded, (jlong) stamp, WIDTH, HEIGHT, 5, 1, (jboolean) key);
    (*env)->CallVoidMethod(env, p->player, (*env)->GetMethodID(env, cls, "callOnReadFrame",
                                                               "(Lcom/galbedex/fpvplayer/ffmpeg/FrameInfo;)V"), frame);
    size_t size = WIDTH * HEIGHT * 3 / 2;
    unsigned char *pixels = malloc(size);
    memset(pixels, 16, WIDTH * HEIGHT);
    memset(pixels + WIDTH * HEIGHT, 128, size - WIDTH * HEIGHT);
    jobject buffer = (*env)->NewDirectByteBuffer(env, pixels, (jlong) size);
    jobject raw = (*env)->NewObject(env, raw_cls, (*env)->GetMethodID(env, raw_cls, "<init>", "(Ljava/nio/ByteBuffer;IIIJ)V"),
                                    buffer, WIDTH, HEIGHT, 0, (jlong) stamp);
    (*env)->CallVoidMethod(env, p->player, (*env)->GetMethodID(env, cls, "callOnYUV",
                                                               "(Lcom/galbedex/fpvplayer/ffmpeg/RawFrameInfo;J)V"), raw, (jlong) stamp);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    free(pixels);
    (*env)->DeleteLocalRef(env, raw);
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, frame);
    (*env)->DeleteLocalRef(env, data);
    (*env)->DeleteLocalRef(env, cls);
}

static void *run(void *arg) {
    Player *p = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    while (p->running) {
        int fd = connect_to(p->host, p->port);
        if (fd < 0) {
            call_void(env, p, "callOnDisconnect");
        } else {
            for (int i = 0; i < 3 && p->running; i++) usleep(100000); /* a stream's setup takes a moment */
            call_void(env, p, "callOnConnected");
            long stamp = 0;
            while (p->running) {
                struct pollfd pfd = {fd, POLLIN, 0};
                if (poll(&pfd, 1, 200) == 1) {
                    char c;
                    if (recv(fd, &c, 1, 0) <= 0) break;
                }
                send_frame(env, p, stamp, stamp % 25 == 0);
                stamp += 200;
            }
            close(fd);
            if (p->running) call_void(env, p, "callOnDisconnect");
        }
        if (!p->running || !p->auto_reconnect) break;
        jclass cls = (*env)->GetObjectClass(env, p->player);
        jboolean again = (*env)->CallBooleanMethod(env, p->player, (*env)->GetMethodID(env, cls, "callRequestExecReConnect", "()Z"));
        (*env)->DeleteLocalRef(env, cls);
        if (!again) break;
        for (int i = 0; i < 10 && p->running; i++) usleep(100000);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_FPVPlayer_nativeCreate(JNIEnv *env, jobject self) {
    Player *p = calloc(1, sizeof(Player));
    p->player = (*env)->NewGlobalRef(env, self);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_FPVPlayer_nativeStart(
        JNIEnv *env, jobject self, jlong address, jstring url, jboolean autoCreateRtspClient, jstring rtspTransport,
        jint readTimeout, jboolean autoReConnect, jobject surface, jint decoder) {
    Player *p = (Player *) (intptr_t) address;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    int ok = parse_url(u, p->host, p->port) == 0;
    (*env)->ReleaseStringUTFChars(env, url, u);
    if (!ok) return JNI_FALSE;
    p->auto_reconnect = autoReConnect;
    if (!p->frame_cls) {
        p->frame_cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/galbedex/fpvplayer/ffmpeg/FrameInfo"));
        p->raw_cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/galbedex/fpvplayer/ffmpeg/RawFrameInfo"));
    }
    p->running = 1;
    p->started = pthread_create(&p->thread, NULL, run, p) == 0;
    return p->started ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_FPVPlayer_nativeSetSurface(JNIEnv *env, jobject self, jlong address, jobject surface) {
}

JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_FPVPlayer_nativeStop(JNIEnv *env, jobject self, jlong address) {
    Player *p = (Player *) (intptr_t) address;
    p->running = 0;
    if (p->started) pthread_join(p->thread, NULL);
    p->started = 0;
}

JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_FPVPlayer_nativeRelease(JNIEnv *env, jobject self, jlong address) {
    Player *p = (Player *) (intptr_t) address;
    (*env)->DeleteGlobalRef(env, p->player);
    if (p->frame_cls) (*env)->DeleteGlobalRef(env, p->frame_cls);
    if (p->raw_cls) (*env)->DeleteGlobalRef(env, p->raw_cls);
    free(p);
}
