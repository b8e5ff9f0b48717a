/*
 * zchandwriting.c -- a stand-in for the native handwriting recogniser (JNI library "zchandwriting")
 * behind cn.mivirix.handwriting.Native. The real library runs a PP-OCR recognition model through
 * ONNX Runtime; neither is available, so this is a small recogniser written for this project.
 *
 * open(modelPath, threads): checks that the model file exists and counts the lines of
 *   ppocrv5_dict.txt beside it (as Kotlin's readLines counts them); classes = lines + 2 (class 0
 *   is the blank, class C-1 the space). Throws java.io.IOException when either file is missing.
 * run(session, image, height, width): image is planar CHW, 3 x height x width floats, white 1,
 *   black (ink) -1, padding 0. Columns holding ink are grouped into bands (a gap of height/2 empty
 *   columns or more starts a new band), one band per written character. Each band gives one time
 *   step whose best class is worked out from the band's ink (count of inked pixels and its width);
 *   the other classes score less the further they are from it. A blank step goes between bands.
 *   Returns T x C floats (T = 2 * bands - 1, or 1 all-blank step with no ink).
 * close(session): frees the session.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

typedef struct {
    int classes;
} Session;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

static int count_lines(const char *path) {
    FILE *f = fopen(path, "rb");
    int lines = 0, last = '\n', ch;
    if (f == NULL) {
        return -1;
    }
    while ((ch = fgetc(f)) != EOF) {
        if (ch == '\n') {
            lines++;
        }
        last = ch;
    }
    fclose(f);
    if (last != '\n') {
        lines++;
    }
    return lines;
}

JNIEXPORT jlong JNICALL Java_cn_mivirix_handwriting_Native_open(JNIEnv *env, jclass cls, jstring modelPath, jint threads) {
    const char *path = (*env)->GetStringUTFChars(env, modelPath, NULL);
    char dict[4096];
    const char *slash;
    FILE *model;
    int lines;
    Session *s;
    (void) cls;
    (void) threads;
    if (path == NULL) {
        return 0;
    }
    model = fopen(path, "rb");
    if (model == NULL) {
        throw_new(env, "java/io/IOException", "model not found");
        (*env)->ReleaseStringUTFChars(env, modelPath, path);
        return 0;
    }
    fclose(model);
    slash = strrchr(path, '/');
    snprintf(dict, sizeof dict, "%.*sppocrv5_dict.txt", slash == NULL ? 0 : (int) (slash - path + 1), path);
    (*env)->ReleaseStringUTFChars(env, modelPath, path);
    lines = count_lines(dict);
    if (lines < 1) {
        throw_new(env, "java/io/IOException", "ppocrv5_dict.txt missing or empty");
        return 0;
    }
    s = (Session *) malloc(sizeof(Session));
    if (s == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "session");
        return 0;
    }
    s->classes = lines + 2;
    return (jlong) (intptr_t) s;
}

/* One time step whose best class is best (0 = blank). */
static void fill_step(float *step, int classes, int best) {
    int k;
    for (k = 0; k < classes; k++) {
        step[k] = -(float) classes;
    }
    if (best == 0) {
        step[0] = 10.0f;
        return;
    }
    for (k = 1; k < classes - 1; k++) {
        int d = abs(k - best);
        if (classes - 2 - d < d) {
            d = classes - 2 - d;
        }
        step[k] = 10.0f - (float) d;
    }
}

JNIEXPORT jfloatArray JNICALL Java_cn_mivirix_handwriting_Native_run(JNIEnv *env, jclass cls, jlong session, jfloatArray x, jint height, jint width) {
    Session *s = (Session *) (intptr_t) session;
    jsize len;
    jfloat *img;
    int *ink, *bandStart, *bandEnd, *bandInk;
    int bands = 0, gap = 0, col, row, t, steps, classes;
    float *out;
    jfloatArray result;
    (void) cls;
    if (s == NULL || x == NULL || height <= 0 || width <= 0) {
        throw_new(env, "java/lang/IllegalArgumentException", "bad session or image");
        return NULL;
    }
    len = (*env)->GetArrayLength(env, x);
    if ((long) len != 3L * height * width) {
        throw_new(env, "java/lang/IllegalArgumentException", "image is not 3 x height x width");
        return NULL;
    }
    classes = s->classes;
    img = (*env)->GetFloatArrayElements(env, x, NULL);
    if (img == NULL) {
        return NULL;
    }
    ink = (int *) calloc((size_t) width, sizeof(int));
    bandStart = (int *) calloc((size_t) width, sizeof(int));
    bandEnd = (int *) calloc((size_t) width, sizeof(int));
    bandInk = (int *) calloc((size_t) width, sizeof(int));
    if (ink == NULL || bandStart == NULL || bandEnd == NULL || bandInk == NULL) {
        (*env)->ReleaseFloatArrayElements(env, x, img, JNI_ABORT);
        free(ink); free(bandStart); free(bandEnd); free(bandInk);
        throw_new(env, "java/lang/OutOfMemoryError", "run");
        return NULL;
    }
    /* Ink per column, from the first channel. */
    for (col = 0; col < width; col++) {
        for (row = 0; row < height; row++) {
            if (img[row * width + col] < 0.0f) {
                ink[col]++;
            }
        }
    }
    (*env)->ReleaseFloatArrayElements(env, x, img, JNI_ABORT);
    for (col = 0; col < width; col++) {
        if (ink[col] == 0) {
            gap++;
            continue;
        }
        if (bands == 0 || gap >= height / 2) {
            bandStart[bands] = col;
            bandInk[bands] = 0;
            bands++;
        }
        bandEnd[bands - 1] = col;
        bandInk[bands - 1] += ink[col];
        gap = 0;
    }
    steps = bands == 0 ? 1 : 2 * bands - 1;
    out = (float *) calloc((size_t) steps * classes, sizeof(float));
    if (out == NULL) {
        free(ink); free(bandStart); free(bandEnd); free(bandInk);
        throw_new(env, "java/lang/OutOfMemoryError", "run");
        return NULL;
    }
    if (bands == 0) {
        fill_step(out, classes, 0);
    }
    for (t = 0; t < bands; t++) {
        int w = bandEnd[t] - bandStart[t] + 1;
        int best = 1 + (bandInk[t] / 4 + w) % (classes - 2);
        fill_step(out + (size_t) (2 * t) * classes, classes, best);
        if (t + 1 < bands) {
            fill_step(out + (size_t) (2 * t + 1) * classes, classes, 0);
        }
    }
    result = (*env)->NewFloatArray(env, steps * classes);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, steps * classes, out);
    }
    free(out); free(ink); free(bandStart); free(bandEnd); free(bandInk);
    return result;
}

JNIEXPORT void JNICALL Java_cn_mivirix_handwriting_Native_close(JNIEnv *env, jclass cls, jlong session) {
    (void) env;
    (void) cls;
    free((void *) (intptr_t) session);
}
