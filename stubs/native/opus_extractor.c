/*
 * Stand-in for the native library "opus-extractor". The real one decodes opus files; this one
 * writes each output from its input and reports through the callback as the Java side expects:
 * onExtractionCompleted(index, left, total) or onExtractionFailed(index, code) per pair, then
 * onAllExtractionFinished. The asynchronous call works on a thread of its own.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EXTRACT(name) Java_com_ralvalor_android_sdk_opusextractor_NativeOpusExtractorManager_##name

enum { ERROR_READ_INPUT = -1, ERROR_WRITE_OUTPUT = -2 };

typedef struct {
    JavaVM *vm;
    jobject callback;
} Extractor;

typedef struct {
    Extractor *extractor;
    int count;
    char **inputs, **outputs;
} Work;

static int copy_file(const char *input, const char *output) {
    FILE *in = fopen(input, "rb");
    if (in == NULL) {
        return ERROR_READ_INPUT;
    }
    FILE *out = fopen(output, "wb");
    if (out == NULL) {
        fclose(in);
        return ERROR_WRITE_OUTPUT;
    }
    char buffer[8192];
    size_t read;
    while ((read = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        fwrite(buffer, 1, read, out);
    }
    fclose(in);
    fclose(out);
    return 0;
}

static char **copy_strings(JNIEnv *env, jobjectArray array, int count) {
    char **strings = calloc(count > 0 ? count : 1, sizeof(char *));
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, array, i);
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        strings[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
    }
    return strings;
}

static Work *create_work(JNIEnv *env, jlong p, jobjectArray inputs, jobjectArray outputs) {
    Work *work = calloc(1, sizeof(Work));
    work->extractor = (Extractor *) (intptr_t) p;
    int nbInputs = (*env)->GetArrayLength(env, inputs);
    int nbOutputs = (*env)->GetArrayLength(env, outputs);
    work->count = nbInputs < nbOutputs ? nbInputs : nbOutputs;
    work->inputs = copy_strings(env, inputs, work->count);
    work->outputs = copy_strings(env, outputs, work->count);
    return work;
}

static void run_work(JNIEnv *env, Work *work) {
    jobject callback = work->extractor->callback;
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID completed = (*env)->GetMethodID(env, cls, "onExtractionCompleted", "(III)V");
    jmethodID failed = (*env)->GetMethodID(env, cls, "onExtractionFailed", "(II)V");
    jmethodID finished = (*env)->GetMethodID(env, cls, "onAllExtractionFinished", "()V");
    for (int i = 0; i < work->count; i++) {
        int status = copy_file(work->inputs[i], work->outputs[i]);
        if (status == 0) {
            (*env)->CallVoidMethod(env, callback, completed, i, work->count - i - 1, work->count);
        } else {
            (*env)->CallVoidMethod(env, callback, failed, i, status);
        }
        free(work->inputs[i]);
        free(work->outputs[i]);
    }
    (*env)->CallVoidMethod(env, callback, finished);
    (*env)->DeleteLocalRef(env, cls);
    free(work->inputs);
    free(work->outputs);
    free(work);
}

static void *run_work_on_thread(void *argument) {
    Work *work = argument;
    JavaVM *vm = work->extractor->vm;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    run_work(env, work);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jlong JNICALL EXTRACT(nativeInit)(JNIEnv *env, jobject self, jobject callback) {
    Extractor *extractor = calloc(1, sizeof(Extractor));
    (*env)->GetJavaVM(env, &extractor->vm);
    extractor->callback = (*env)->NewGlobalRef(env, callback);
    return (jlong) (intptr_t) extractor;
}

JNIEXPORT jint JNICALL EXTRACT(nativeExtractSyncFile)(JNIEnv *env, jobject self, jlong p,
        jobjectArray inputs, jobjectArray outputs) {
    run_work(env, create_work(env, p, inputs, outputs));
    return 0;
}

JNIEXPORT jint JNICALL EXTRACT(nativeExtractAsyncFile)(JNIEnv *env, jobject self, jlong p,
        jobjectArray inputs, jobjectArray outputs) {
    pthread_t thread;
    if (pthread_create(&thread, NULL, run_work_on_thread, create_work(env, p, inputs, outputs)) != 0) {
        return -1;
    }
    pthread_detach(thread);
    return 0;
}

JNIEXPORT void JNICALL EXTRACT(nativeDestroy)(JNIEnv *env, jobject self, jlong p) {
    Extractor *extractor = (Extractor *) (intptr_t) p;
    (*env)->DeleteGlobalRef(env, extractor->callback);
    free(extractor);
}
