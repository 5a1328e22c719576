/*
 * Stand-ins for the native helper libraries of the fpvplayer classes that nothing in the app
 * calls (a decoder, renderer and stream pushers, not rebuilt here). Built as libyuvhelper and
 * copied as libSurfaceRender, libudpfpvplayer, librtmphelper and libffmpeghelper.
 * YUVHelper's conversions are done for real. The decoders, the RTSP client, the UDP player and
 * the RTMP/FFmpeg pushers have no codec or protocol here: they hand back "no instance" (-1, or 0
 * where the Java side takes 0 for none), so their Java classes report that they could not start.
 * The surface renderer keeps a handle and draws nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

/* ---- libyuvhelper: 4:2:0 layouts to NV21 (Y plane, then V/U interleaved) ---- */

static int to_nv21(JNIEnv *env, jbyteArray input, jbyteArray output, int w, int h, int u_first, int planar) {
    jsize size = w * h;
    if ((*env)->GetArrayLength(env, input) < size * 3 / 2 || (*env)->GetArrayLength(env, output) < size * 3 / 2) return -1;
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    memcpy(out, in, size);
    for (int i = 0; i < size / 4; i++) {
        jbyte u = planar ? in[size + (u_first ? i : size / 4 + i)] : in[size + 2 * i];
        jbyte v = planar ? in[size + (u_first ? size / 4 + i : i)] : in[size + 2 * i + 1];
        out[size + 2 * i] = v;
        out[size + 2 * i + 1] = u;
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_galbedex_fpvplayer_YUVHelper_nativeI420ToNV21(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out, jint w, jint h) {
    return to_nv21(env, in, out, w, h, 1, 1);
}

JNIEXPORT jint JNICALL Java_com_galbedex_fpvplayer_YUVHelper_nativeYV12ToNV21(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out, jint w, jint h) {
    return to_nv21(env, in, out, w, h, 0, 1);
}

JNIEXPORT jint JNICALL Java_com_galbedex_fpvplayer_YUVHelper_nativeNV12ToNV21(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out, jint w, jint h) {
    return to_nv21(env, in, out, w, h, 1, 0);
}

/* Nearest-neighbour scaling of an NV21 picture. */
JNIEXPORT jint JNICALL Java_com_galbedex_fpvplayer_YUVHelper_nativeNV21Scale(JNIEnv *env, jclass c, jbyteArray src, jint sw, jint sh,
                                                                            jbyteArray dst, jint dw, jint dh) {
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) return -1;
    if ((*env)->GetArrayLength(env, src) < sw * sh * 3 / 2 || (*env)->GetArrayLength(env, dst) < dw * dh * 3 / 2) return -1;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++) out[y * dw + x] = in[(y * sh / dh) * sw + x * sw / dw];
    for (int y = 0; y < dh / 2; y++)
        for (int x = 0; x < dw / 2; x++) {
            int from = sw * sh + (y * (sh / 2) / (dh / 2)) * sw + 2 * (x * (sw / 2) / (dw / 2));
            out[dw * dh + y * dw + 2 * x] = in[from];
            out[dw * dh + y * dw + 2 * x + 1] = in[from + 1];
        }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return 0;
}

/* ---- libSurfaceRender: a handle per surface; nothing is drawn ---- */

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_setNativeSurface(JNIEnv *env, jobject o, jobject surface) {
    return surface == NULL ? 0 : (jlong) (intptr_t) calloc(1, 16);
}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeReleaseNativeSurface(JNIEnv *env, jobject o, jlong a) {
    free((void *) (intptr_t) a);
}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeReaderYV12(JNIEnv *env, jobject o, jlong a, jobject b) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeReaderYuv420P(JNIEnv *env, jobject o, jlong a, jobject b) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeReaderNV21(JNIEnv *env, jobject o, jlong a, jobject b) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeReaderNV12(JNIEnv *env, jobject o, jlong a, jobject b) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeInitFFmpegSws(JNIEnv *env, jobject o, jlong a, jint w, jint h, jint f) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeReleaseFFmpegSws(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_SkySurfaceReader_nativeSetSize(JNIEnv *env, jobject o, jlong a, jint w, jint h) {}

/* ---- libudpfpvplayer: no player ---- */

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_UDPFPVPlayer_nativeCreate(JNIEnv *env, jobject o) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_UDPFPVPlayer_nativeStart(JNIEnv *env, jobject o, jlong a, jint port, jint type,
                                                                                jboolean codec, jboolean prio, jobject s) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_UDPFPVPlayer_nativeStop(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_UDPFPVPlayer_nativeSetSurface(JNIEnv *env, jobject o, jlong a, jobject s) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_UDPFPVPlayer_nativeRelease(JNIEnv *env, jobject o, jlong a) {}

/* ---- librtmphelper: no RTMP ---- */

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeInit(JNIEnv *env, jobject o, jstring url, jint t) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeStart(JNIEnv *env, jobject o, jlong a) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeSendH264(JNIEnv *env, jobject o, jlong a, jbyteArray d, jint l, jlong ts) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeSendH264SPSPPS(JNIEnv *env, jobject o, jlong a, jbyteArray s, jint sl,
                                                                                           jbyteArray p, jint pl, jlong ts) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeSendH264Video(JNIEnv *env, jobject o, jlong a, jbyteArray d, jint l, jlong ts) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeRelease(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_RTMPPushStream_nativeClose(JNIEnv *env, jobject o, jlong a) {}

/* ---- libffmpeghelper: no codec, no RTSP client, no pusher ---- */

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegParser_nativeInit(JNIEnv *env, jobject o, jint codec) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegParser_nativeSendParse(JNIEnv *env, jobject o, jlong a, jbyteArray b, jint s) { return JNI_FALSE; }
JNIEXPORT jobject JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegParser_nativeGetFrame(JNIEnv *env, jobject o, jlong a, jlong p1, jlong p2, jlong p3) { return NULL; }
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegParser_nativeRelease(JNIEnv *env, jobject o, jlong a) {}

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegPushStream_nativeInit(JNIEnv *env, jobject o, jstring url, jint id) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegPushStream_nativeStart(JNIEnv *env, jobject o, jlong a) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegPushStream_nativeClose(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegPushStream_nativeSend(JNIEnv *env, jobject o, jlong a, jbyteArray d, jint l, jlong pts, jint s) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegPushStream_nativeRelease(JNIEnv *env, jobject o, jlong a) {}

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeInitClient(JNIEnv *env, jobject o, jstring url, jint mode) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeStartStream(JNIEnv *env, jobject o, jlong a) { return JNI_FALSE; }
JNIEXPORT jobject JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeGetFrame(JNIEnv *env, jobject o, jlong a) { return NULL; }
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeCloseStream(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeRequestCloseStream(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeReleaseStream(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegStreamClient_nativeReleaseClient(JNIEnv *env, jobject o, jlong a) {}

JNIEXPORT jlong JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegDecodec_nativeInit(JNIEnv *env, jobject o, jint codec, jint w, jint h) { return -1; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegDecodec_nativeOpen(JNIEnv *env, jobject o, jlong a) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegDecodec_nativeClose(JNIEnv *env, jobject o, jlong a) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegDecodec_nativeRelease(JNIEnv *env, jobject o, jlong a) {}
JNIEXPORT void JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegDecodec_nativeSendPacket(JNIEnv *env, jobject o, jlong a, jbyteArray b, jint s, jlong pts) {}
JNIEXPORT jobject JNICALL Java_com_galbedex_fpvplayer_ffmpeg_FFmpegDecodec_nativeReceiveYUVFrame(JNIEnv *env, jobject o, jlong a) { return NULL; }
