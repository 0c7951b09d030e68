/*
 * Stand-in for the game's native (C++) library, which the SDK does not ship. It implements the
 * native methods of com.netease.nusdk.base.NENativeAdapter by recording each call with its
 * arguments; stubs.game.GameLibrary.calls() returns the record, one call a line.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *calls;
static size_t length;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void record(const char *format, ...) {
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line - 1, format, args);
    va_end(args);
    strcat(line, "\n");
    pthread_mutex_lock(&lock);
    size_t n = strlen(line);
    calls = realloc(calls, length + n + 1);
    memcpy(calls + length, line, n + 1);
    length += n;
    pthread_mutex_unlock(&lock);
}

/* A Java string as C text; the caller frees it. */
static char *text(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* Calls a String getter of obj by name, as the game reads the user it is given. */
static char *call_getter(JNIEnv *env, jobject obj, const char *name) {
    if (obj == NULL) return strdup("null");
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID id = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
    return text(env, (jstring) (*env)->CallObjectMethod(env, obj, id));
}

static void record2(JNIEnv *env, const char *name, jstring a, jstring b) {
    char *x = text(env, a), *y = text(env, b);
    record("%s(%s, %s)", name, x, y);
    free(x);
    free(y);
}

static void record1(JNIEnv *env, const char *name, jstring a) {
    char *x = text(env, a);
    record("%s(%s)", name, x);
    free(x);
}

#define NATIVE(name) JNICALL Java_com_netease_nusdk_base_NENativeAdapter_##name

JNIEXPORT void NATIVE(initNative)(JNIEnv *env, jclass c) { record("initNative()"); }

JNIEXPORT void NATIVE(onInitResponse)(JNIEnv *env, jclass c, jstring status, jstring message) {
    record2(env, "onInitResponse", status, message);
}

JNIEXPORT void NATIVE(onSDKExit)(JNIEnv *env, jclass c, jboolean exitOnlyProvider) {
    record("onSDKExit(%s)", exitOnlyProvider ? "true" : "false");
}

JNIEXPORT void NATIVE(onLoginSuccess)(JNIEnv *env, jclass c, jobject user, jstring message) {
    char *id = call_getter(env, user, "getChannelUserId"), *token = call_getter(env, user, "getToken");
    char *m = text(env, message);
    record("onLoginSuccess(user %s token %s, %s)", id, token, m);
    free(id);
    free(token);
    free(m);
}

JNIEXPORT void NATIVE(onLoginFailed)(JNIEnv *env, jclass c, jstring status, jstring message) {
    record2(env, "onLoginFailed", status, message);
}

JNIEXPORT void NATIVE(onLogout)(JNIEnv *env, jclass c, jstring customParams) {
    record1(env, "onLogout", customParams);
}

JNIEXPORT void NATIVE(onPayResponse)(JNIEnv *env, jclass c, jstring status, jstring message) {
    record2(env, "onPayResponse", status, message);
}

JNIEXPORT void NATIVE(onOderNo)(JNIEnv *env, jclass c, jstring orderNo) { record1(env, "onOderNo", orderNo); }

JNIEXPORT void NATIVE(onExtendResponse)(JNIEnv *env, jclass c, jint index, jstring result, jstring errMsg) {
    char *r = text(env, result), *e = text(env, errMsg);
    record("onExtendResponse(%d, %s, %s)", (int) index, r, e);
    free(r);
    free(e);
}

JNIEXPORT void NATIVE(onNoExiterProvide)(JNIEnv *env, jclass c) { record("onNoExiterProvide()"); }

JNIEXPORT void NATIVE(onSuccess)(JNIEnv *env, jclass c, jstring orderExt) { record1(env, "onSuccess", orderExt); }

JNIEXPORT void NATIVE(onFailed)(JNIEnv *env, jclass c, jstring orderExt) { record1(env, "onFailed", orderExt); }

JNIEXPORT jstring JNICALL Java_stubs_game_GameLibrary_calls(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, calls == NULL ? "" : calls);
    pthread_mutex_unlock(&lock);
    return s;
}
