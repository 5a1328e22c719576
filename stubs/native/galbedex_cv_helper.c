/*
 * Stand-in for the native tracker libgalbedex_cv_helper (an on-phone model, not rebuilt here). It
 * lets the app's code run: a tracker keeps the target rectangle it was last set and reports that
 * rectangle as the detected target; it looks at no pixels.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int set;
    int rect[4];
} Tracker;

JNIEXPORT jlong JNICALL Java_com_galbedex_cv_GalbedexTrackerHelper_nativeCreateTracker(
        JNIEnv *env, jobject self, jboolean locked, jint type, jobjectArray args, jint len) {
    return (jlong) (intptr_t) calloc(1, sizeof(Tracker));
}

JNIEXPORT jint JNICALL Java_com_galbedex_cv_GalbedexTrackerHelper_nativeReleaseTracker(JNIEnv *env, jobject self, jlong address) {
    free((Tracker *) (intptr_t) address);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_galbedex_cv_GalbedexTrackerHelper_nativeSetTarget(
        JNIEnv *env, jobject self, jlong address, jobject buffer, jint width, jint height, jint x, jint y, jint w, jint h) {
    Tracker *t = (Tracker *) (intptr_t) address;
    if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > width || y + h > height) return -1;
    t->rect[0] = x;
    t->rect[1] = y;
    t->rect[2] = w;
    t->rect[3] = h;
    t->set = 1;
    return 0;
}

JNIEXPORT jintArray JNICALL Java_com_galbedex_cv_GalbedexTrackerHelper_nativeDetectionTarget(
        JNIEnv *env, jobject self, jlong address, jobject buffer, jint width, jint height) {
    Tracker *t = (Tracker *) (intptr_t) address;
    if (!t->set) return NULL;
    jintArray out = (*env)->NewIntArray(env, 4);
    (*env)->SetIntArrayRegion(env, out, 0, 4, t->rect);
    return out;
}
