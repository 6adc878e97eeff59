/*
 * Stand-in for the native library "music-gaming-audio-engine". The real one drives the audio
 * device and the codecs; this one only keeps the state that its Java callers read back and does
 * what they then observe: audio loop, sampler, recorder, AAC encoder and sampling synth natives.
 * Arguments are read in the order that the Java callers pass them.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PKG(name) Java_com_ralvalor_sdk_audioengine_musicgaming_##name

/* ---- audio loop ---- */
enum { LOOP_STOPPED, LOOP_RUNNING, LOOP_PAUSED };

typedef struct {
    jint frameRate, framesPerBuffer, nbChannels, sharedMode, state;
    jlong sampler, samplingSynth, recorder;
} AudioLoop;

static void sampler_set_frame_rate(jlong sampler, jint frameRate);

JNIEXPORT jlong JNICALL PKG(NativeAudioLoop_nativeInitAudioLoop)(JNIEnv *env, jobject self,
        jint frameRate, jint framesPerBuffer, jint nbChannels, jlong sampler,
        jlong samplingSynth, jlong recorder, jint sharedMode) {
    AudioLoop *loop = calloc(1, sizeof(AudioLoop));
    loop->frameRate = frameRate;
    loop->framesPerBuffer = framesPerBuffer;
    loop->nbChannels = nbChannels;
    loop->sampler = sampler;
    loop->samplingSynth = samplingSynth;
    loop->recorder = recorder;
    loop->sharedMode = sharedMode;
    loop->state = LOOP_STOPPED;
    if (sampler != 0) {
        sampler_set_frame_rate(sampler, frameRate);
    }
    return (jlong) (intptr_t) loop;
}

JNIEXPORT void JNICALL PKG(NativeAudioLoop_nativeDestroy)(JNIEnv *env, jobject self, jlong p) {
    free((AudioLoop *) (intptr_t) p);
}

JNIEXPORT void JNICALL PKG(NativeAudioLoop_nativeStartAudioLoop)(JNIEnv *env, jobject self, jlong p) {
    ((AudioLoop *) (intptr_t) p)->state = LOOP_RUNNING;
}

JNIEXPORT void JNICALL PKG(NativeAudioLoop_nativePauseAudioLoop)(JNIEnv *env, jobject self, jlong p) {
    ((AudioLoop *) (intptr_t) p)->state = LOOP_PAUSED;
}

JNIEXPORT void JNICALL PKG(NativeAudioLoop_nativeStopAudioLoop)(JNIEnv *env, jobject self, jlong p) {
    ((AudioLoop *) (intptr_t) p)->state = LOOP_STOPPED;
}

/* ---- sampler ---- */
typedef struct {
    jboolean loaded;
    jfloat gain, duration;
} Slot;

typedef struct {
    jint frameRate, nbSlots, maxFrames;
    jobject listener;
    jfloat globalVolume;
    Slot *slots;
} Sampler;

static Sampler *sampler_of(jlong p) { return (Sampler *) (intptr_t) p; }

/* The audio loop that drives the sampler gives it the device rate. */
static void sampler_set_frame_rate(jlong sampler, jint frameRate) {
    sampler_of(sampler)->frameRate = frameRate;
}

static Slot *slot_of(jlong p, jint index) {
    Sampler *sampler = sampler_of(p);
    return (index >= 0 && index < sampler->nbSlots) ? &sampler->slots[index] : NULL;
}

static void call_listener(JNIEnv *env, Sampler *sampler, const char *method, jint index) {
    jclass cls = (*env)->GetObjectClass(env, sampler->listener);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "(I)V");
    (*env)->CallVoidMethod(env, sampler->listener, id, index);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jlong JNICALL PKG(NativeSamplerUnit_nativeInitSamplerWithListener)(JNIEnv *env,
        jobject self, jint nbSlots, jint nbChannels, jint maxFrames, jobject listener) {
    Sampler *sampler = calloc(1, sizeof(Sampler));
    sampler->nbSlots = nbSlots;
    sampler->maxFrames = maxFrames;
    sampler->listener = (*env)->NewGlobalRef(env, listener);
    sampler->globalVolume = 1.0f;
    sampler->slots = calloc(nbSlots > 0 ? nbSlots : 1, sizeof(Slot));
    for (jint i = 0; i < nbSlots; i++) {
        sampler->slots[i].gain = 1.0f;
    }
    return (jlong) (intptr_t) sampler;
}

JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativeDestroy)(JNIEnv *env, jobject self, jlong p) {
    Sampler *sampler = sampler_of(p);
    (*env)->DeleteGlobalRef(env, sampler->listener);
    free(sampler->slots);
    free(sampler);
}

/* The file is taken as 16-bit PCM at the sampler's rate with the given number of channels. */
JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativeLoadSample)(JNIEnv *env, jobject self,
        jlong p, jstring fileName, jint index, jint nbChannels) {
    Slot *slot = slot_of(p, index);
    if (slot == NULL) {
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    FILE *file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    long size = 0;
    if (file != NULL) {
        fseek(file, 0, SEEK_END);
        size = ftell(file);
        fclose(file);
    }
    slot->loaded = size > 0;
    int channels = nbChannels > 0 ? nbChannels : 1;
    int rate = sampler_of(p)->frameRate > 0 ? sampler_of(p)->frameRate : 1;
    slot->duration = slot->loaded ? (jfloat) size / (2.0f * channels * rate) : 0.0f;
}

JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativeUnloadSample)(JNIEnv *env, jobject self,
        jlong p, jint index) {
    Slot *slot = slot_of(p, index);
    if (slot != NULL) {
        slot->loaded = JNI_FALSE;
        slot->duration = 0.0f;
    }
}

JNIEXPORT jboolean JNICALL PKG(NativeSamplerUnit_nativeIsSampleLoaded)(JNIEnv *env, jobject self,
        jlong p, jint index) {
    Slot *slot = slot_of(p, index);
    return slot != NULL && slot->loaded;
}

JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativePlaySample)(JNIEnv *env, jobject self,
        jlong p, jint index) {
    Slot *slot = slot_of(p, index);
    if (slot != NULL && slot->loaded) {
        call_listener(env, sampler_of(p), "onSampleStarted", index);
    }
}

JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativeStopSample)(JNIEnv *env, jobject self,
        jlong p, jint index) {
    Slot *slot = slot_of(p, index);
    if (slot != NULL && slot->loaded) {
        call_listener(env, sampler_of(p), "onSampleStopped", index);
    }
}

JNIEXPORT jfloat JNICALL PKG(NativeSamplerUnit_nativeGetDuration)(JNIEnv *env, jobject self,
        jlong p, jint index) {
    Slot *slot = slot_of(p, index);
    return slot != NULL ? slot->duration : 0.0f;
}

JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativeSetGlobalVolume)(JNIEnv *env, jobject self,
        jlong p, jfloat value) {
    sampler_of(p)->globalVolume = value;
}

JNIEXPORT jfloat JNICALL PKG(NativeSamplerUnit_nativeGetGlobalVolume)(JNIEnv *env, jobject self,
        jlong p) {
    return sampler_of(p)->globalVolume;
}

JNIEXPORT void JNICALL PKG(NativeSamplerUnit_nativeSetGain)(JNIEnv *env, jobject self, jlong p,
        jfloat value, jint index) {
    Slot *slot = slot_of(p, index);
    if (slot != NULL) {
        slot->gain = value;
    }
}

JNIEXPORT jfloat JNICALL PKG(NativeSamplerUnit_nativeGetGain)(JNIEnv *env, jobject self, jlong p,
        jint index) {
    Slot *slot = slot_of(p, index);
    return slot != NULL ? slot->gain : 0.0f;
}

/* ---- recorder ---- */
typedef struct {
    jint nbChannels, maxFrames;
    jfloat frameRate;
    char path[4096];
    int recording;
    double seconds, startedAt;
} Recorder;

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static Recorder *recorder_of(jlong p) { return (Recorder *) (intptr_t) p; }

JNIEXPORT jlong JNICALL PKG(NativeAudioRecorderUnit_nativeInitAudioRecorder)(JNIEnv *env,
        jobject self, jint nbChannels, jfloat frameRate, jint maxFrames) {
    Recorder *recorder = calloc(1, sizeof(Recorder));
    recorder->nbChannels = nbChannels;
    recorder->frameRate = frameRate;
    recorder->maxFrames = maxFrames;
    return (jlong) (intptr_t) recorder;
}

JNIEXPORT void JNICALL PKG(NativeAudioRecorderUnit_nativeDestroy)(JNIEnv *env, jobject self, jlong p) {
    free(recorder_of(p));
}

JNIEXPORT void JNICALL PKG(NativeAudioRecorderUnit_nativeCreateRecord)(JNIEnv *env, jobject self,
        jlong p, jstring pathToSave) {
    Recorder *recorder = recorder_of(p);
    const char *path = (*env)->GetStringUTFChars(env, pathToSave, NULL);
    snprintf(recorder->path, sizeof(recorder->path), "%s", path);
    (*env)->ReleaseStringUTFChars(env, pathToSave, path);
    FILE *file = fopen(recorder->path, "wb");
    if (file != NULL) {
        fclose(file);
    }
    recorder->seconds = 0;
    recorder->recording = 0;
}

JNIEXPORT void JNICALL PKG(NativeAudioRecorderUnit_nativeStartRecord)(JNIEnv *env, jobject self, jlong p) {
    Recorder *recorder = recorder_of(p);
    recorder->recording = 1;
    recorder->startedAt = now_seconds();
}

JNIEXPORT void JNICALL PKG(NativeAudioRecorderUnit_nativeStopRecord)(JNIEnv *env, jobject self, jlong p) {
    Recorder *recorder = recorder_of(p);
    if (recorder->recording) {
        recorder->seconds += now_seconds() - recorder->startedAt;
        recorder->recording = 0;
    }
}

JNIEXPORT void JNICALL PKG(NativeAudioRecorderUnit_nativeDeleteRecord)(JNIEnv *env, jobject self, jlong p) {
    Recorder *recorder = recorder_of(p);
    if (recorder->path[0] != '\0') {
        remove(recorder->path);
    }
    recorder->recording = 0;
    recorder->seconds = 0;
}

JNIEXPORT jfloat JNICALL PKG(NativeAudioRecorderUnit_nativeGetRecordingProgressSeconds)(JNIEnv *env,
        jobject self, jlong p) {
    Recorder *recorder = recorder_of(p);
    double seconds = recorder->seconds;
    if (recorder->recording) {
        seconds += now_seconds() - recorder->startedAt;
    }
    return (jfloat) seconds;
}

/* ---- AAC encoder ---- */
typedef struct {
    volatile jfloat progress;
} AacEncoder;

#define AAC(name) Java_com_ralvalor_android_sdk_aacencoder_NativeAacEncoderManager_##name

JNIEXPORT jlong JNICALL AAC(nativeInitEncoder)(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(AacEncoder));
}

/* Writes the output from the input: -20 when the input cannot be read, -10 when the output
 * cannot be created, else 0. */
JNIEXPORT jint JNICALL AAC(nativeEncode)(JNIEnv *env, jobject self, jlong p, jstring input,
        jstring output) {
    AacEncoder *encoder = (AacEncoder *) (intptr_t) p;
    encoder->progress = 0.0f;
    const char *inputPath = (*env)->GetStringUTFChars(env, input, NULL);
    const char *outputPath = (*env)->GetStringUTFChars(env, output, NULL);
    FILE *in = fopen(inputPath, "rb");
    FILE *out = in != NULL ? fopen(outputPath, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, input, inputPath);
    (*env)->ReleaseStringUTFChars(env, output, outputPath);
    if (in == NULL) {
        return -20;
    }
    if (out == NULL) {
        fclose(in);
        return -10;
    }
    fseek(in, 0, SEEK_END);
    long total = ftell(in), done = 0;
    fseek(in, 0, SEEK_SET);
    char buffer[8192];
    size_t read;
    while ((read = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        fwrite(buffer, 1, read, out);
        done += (long) read;
        encoder->progress = (jfloat) done / (jfloat) total;
    }
    fclose(in);
    fclose(out);
    encoder->progress = 1.0f;
    return 0;
}

JNIEXPORT jfloat JNICALL AAC(nativeGetEncodeProgress)(JNIEnv *env, jobject self, jlong p) {
    return p != 0 ? ((AacEncoder *) (intptr_t) p)->progress : 0.0f;
}

JNIEXPORT void JNICALL AAC(nativeDestroy)(JNIEnv *env, jobject self, jlong p) {
    free((AacEncoder *) (intptr_t) p);
}

/* ---- sampling synth ---- */
typedef struct {
    jint numberTracks, numberNotes, maxSimultaneousNotes, frameRate, maxFramesPerCycle;
    jint noteCount;
    jint lastType, lastTrack, lastPitch, lastVelocity;
} SamplingSynth;

#define SYNTH(name) Java_com_ralvalor_sdk_samplingsynth_SamplingSynthManager_##name

JNIEXPORT jlong JNICALL SYNTH(nativeInit)(JNIEnv *env, jobject self, jint numberTracks,
        jint numberNotes, jint maxSimultaneousNotes, jint frameRate, jint maxFramesPerCycle) {
    SamplingSynth *synth = calloc(1, sizeof(SamplingSynth));
    synth->numberTracks = numberTracks;
    synth->numberNotes = numberNotes;
    synth->maxSimultaneousNotes = maxSimultaneousNotes;
    synth->frameRate = frameRate;
    synth->maxFramesPerCycle = maxFramesPerCycle;
    return (jlong) (intptr_t) synth;
}

JNIEXPORT void JNICALL SYNTH(nativeLoad)(JNIEnv *env, jobject self, jlong p, jobject spec) {
    jclass cls = (*env)->GetObjectClass(env, spec);
    jmethodID getFilesCount = (*env)->GetMethodID(env, cls, "getFilesCount", "()I");
    ((SamplingSynth *) (intptr_t) p)->noteCount = (*env)->CallIntMethod(env, spec, getFilesCount);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL SYNTH(nativeReceiveMidiMessage)(JNIEnv *env, jobject self, jlong p,
        jint type, jint track, jint pitch, jint velocity) {
    SamplingSynth *synth = (SamplingSynth *) (intptr_t) p;
    synth->lastType = type;
    synth->lastTrack = track;
    synth->lastPitch = pitch;
    synth->lastVelocity = velocity;
}

JNIEXPORT void JNICALL SYNTH(nativeSetNumberOfTracks)(JNIEnv *env, jobject self, jlong p,
        jint numberTracks) {
    ((SamplingSynth *) (intptr_t) p)->numberTracks = numberTracks;
}

JNIEXPORT void JNICALL SYNTH(nativeDestroy)(JNIEnv *env, jobject self, jlong p) {
    free((SamplingSynth *) (intptr_t) p);
}
