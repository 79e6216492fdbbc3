/*
 * Stand-in for libbelnefen-shared.so, the sound engine's native library, which is not available.
 * It implements every native method of com.belnefen.library.belnefenCore: the setters keep their
 * settings and the getters return them, and frameProci16 applies the output gain (the level, in
 * dB) to the buffer's 16-bit little-endian samples, clipped to the 16-bit range. No DCT or
 * equalizer processing is done.
 */
#include <jni.h>
#include <string.h>

#define FN(name) Java_com_belnefen_library_belnefenCore_##name

static jint frame_size;
static jboolean pre_src;
static jint src_decimation = 1;
static jfloat sample_rate;
static jint channel_mode;
static jint bit_format;
static jboolean dct_enabled;
static jint dct_mode;
static jint dct_level;
static jint gain_level;
static float gain = 1.0f;
static jboolean geq_enabled;
static jint geq_preset;

JNIEXPORT void JNICALL FN(libraryInit)(JNIEnv *env, jobject self, jint size) { frame_size = size; }
JNIEXPORT void JNICALL FN(setEnablePreSRC)(JNIEnv *env, jobject self, jboolean yes) { pre_src = yes; }

/* Returns the sample rate the session runs at. */
JNIEXPORT jfloat JNICALL FN(sessionInitWithFormat)(JNIEnv *env, jobject self, jfloat rate,
        jint mode, jint format) {
    sample_rate = rate;
    channel_mode = mode;
    bit_format = format;
    return sample_rate;
}

/* Applies the gain to the first size bytes of buf; returns the number of bytes processed. */
JNIEXPORT jint JNICALL FN(frameProci16)(JNIEnv *env, jobject self, jbyteArray buf, jint size) {
    jsize length = (*env)->GetArrayLength(env, buf);
    jint n = size < length ? size : length;
    jbyte *bytes;
    jint i;
    if (n <= 0) {
        return 0;
    }
    bytes = (*env)->GetByteArrayElements(env, buf, NULL);
    if (bytes == NULL) {
        return 0;
    }
    for (i = 0; i + 1 < n; i += 2) {
        unsigned char *p = (unsigned char *) bytes + i;
        short sample = (short) (p[0] | (p[1] << 8));
        float v = sample * gain;
        int out = v > 32767.0f ? 32767 : v < -32768.0f ? -32768 : (int) v;
        p[0] = (unsigned char) (out & 0xff);
        p[1] = (unsigned char) ((out >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, buf, bytes, 0);
    return n;
}

JNIEXPORT jboolean JNICALL FN(getEnableDCT)(JNIEnv *env, jobject self) { return dct_enabled; }
JNIEXPORT jint JNICALL FN(getDctLevel)(JNIEnv *env, jobject self) { return dct_level; }
JNIEXPORT jint JNICALL FN(getDctMode)(JNIEnv *env, jobject self) { return dct_mode; }
JNIEXPORT void JNICALL FN(setEnableDCT)(JNIEnv *env, jobject self, jboolean yes) { dct_enabled = yes; }

JNIEXPORT void JNICALL FN(setDctParams)(JNIEnv *env, jobject self, jint mode, jint level) {
    dct_mode = mode;
    dct_level = level;
}

JNIEXPORT void JNICALL FN(setSrcDecimation)(JNIEnv *env, jobject self, jint value) { src_decimation = value; }

/* level is in dB: gain = 10^(level/20), built from the factor of one dB. */
JNIEXPORT void JNICALL FN(setOutGainLevel)(JNIEnv *env, jobject self, jint level) {
    const float one_db = 1.1220185f;
    int i;
    gain_level = level;
    gain = 1.0f;
    for (i = 0; i < (level < 0 ? -level : level); i++) {
        gain = level < 0 ? gain / one_db : gain * one_db;
    }
}

JNIEXPORT jfloat JNICALL FN(getGainLevel)(JNIEnv *env, jobject self) { return (jfloat) gain_level; }
JNIEXPORT void JNICALL FN(setEnableGEQ)(JNIEnv *env, jobject self, jboolean yes) { geq_enabled = yes; }

/* Keeps the preset; the stand-in's presets have no pre-gain, so 0 dB is returned. */
JNIEXPORT jfloat JNICALL FN(setGeqFactoryPreset)(JNIEnv *env, jobject self, jint key) {
    geq_preset = key;
    return 0.0f;
}

JNIEXPORT jfloat JNICALL FN(getGeqPreGaindB)(JNIEnv *env, jobject self) { return 0.0f; }
