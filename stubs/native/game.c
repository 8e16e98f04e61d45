/*
 * Stand-in for the game's native library (the C++ side of the Cocos2d-x game), for this
 * project's runs and tests. It implements AppActivity's native entry points, and each one only
 * reports its call and arguments through android.util.Log (tag "game").
 */
#include <jni.h>
#include <stdio.h>

#define ENTRY(name) JNICALL Java_com_nortalor_spidersolitaire_AppActivity_##name

static void report(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
}

/* Copies a Java string into buffer, or "null". */
static const char *chars(JNIEnv *env, jstring value, char *buffer, size_t size) {
    if (value == NULL) {
        return "null";
    }
    const char *utf = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buffer, size, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, value, utf);
    return buffer;
}

static void report2(JNIEnv *env, const char *name, jstring first, jstring second) {
    char a[4096], b[1024], message[5200];
    snprintf(message, sizeof message, "%s(%s, %s)", name, chars(env, first, a, sizeof a), chars(env, second, b, sizeof b));
    report(env, message);
}

static void report1(JNIEnv *env, const char *name, jstring value) {
    char a[4096], message[4200];
    snprintf(message, sizeof message, "%s(%s)", name, chars(env, value, a, sizeof a));
    report(env, message);
}

static void reportUser(JNIEnv *env, const char *name, jstring id, jstring email, jstring user, jstring friends, jint count) {
    char a[256], b[256], c[256], d[2048], message[3000];
    snprintf(message, sizeof message, "%s(%s, %s, %s, %s, %d)", name, chars(env, id, a, sizeof a),
             chars(env, email, b, sizeof b), chars(env, user, c, sizeof c), chars(env, friends, d, sizeof d), (int) count);
    report(env, message);
}

JNIEXPORT void ENTRY(getServerResponseString)(JNIEnv *env, jclass cls, jstring response, jstring callName) {
    report2(env, "getServerResponseString", response, callName);
}

JNIEXPORT void ENTRY(getResponseFromServerForDailyAndroid)(JNIEnv *env, jclass cls, jstring response, jstring callName) {
    report2(env, "getResponseFromServerForDailyAndroid", response, callName);
}

JNIEXPORT void ENTRY(serverIsNotResponseOnCurrentTimeForDailyAndroid)(JNIEnv *env, jclass cls, jstring callName) {
    report1(env, "serverIsNotResponseOnCurrentTimeForDailyAndroid", callName);
}

JNIEXPORT void ENTRY(serverIsNotResponseOnCurrentTime)(JNIEnv *env, jclass cls, jstring callName) {
    report1(env, "serverIsNotResponseOnCurrentTime", callName);
}

JNIEXPORT void ENTRY(setValueOnRestored)(JNIEnv *env, jclass cls) {
    report(env, "setValueOnRestored()");
}

JNIEXPORT void ENTRY(showCrossPromotionalPopUp)(JNIEnv *env, jclass cls, jboolean show, jstring message) {
    report2(env, "showCrossPromotionalPopUp", (*env)->NewStringUTF(env, show ? "true" : "false"), message);
}

JNIEXPORT void ENTRY(loginCallback)(JNIEnv *env, jclass cls, jstring id, jstring email, jstring name, jstring friends, jint count) {
    reportUser(env, "loginCallback", id, email, name, friends, count);
}

JNIEXPORT void ENTRY(getUserFbFriendsDataCallBack)(JNIEnv *env, jclass cls, jstring id, jstring email, jstring name, jstring friends, jint count) {
    reportUser(env, "getUserFbFriendsDataCallBack", id, email, name, friends, count);
}

JNIEXPORT void ENTRY(getShareGameObject)(JNIEnv *env, jclass cls, jstring recipientIds) {
    report1(env, "getShareGameObject", recipientIds);
}

JNIEXPORT void ENTRY(callToCocos2dxOnFBGameLinkShareSuccess)(JNIEnv *env, jclass cls) {
    report(env, "callToCocos2dxOnFBGameLinkShareSuccess()");
}
