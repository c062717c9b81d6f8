/*
 * Stand-in for the game's native (C++) half, built by the Maven build into the library that the
 * manifest's android.app.lib_name names. Each native method that the Java half calls writes one
 * line, its name and its arguments, to android.util.Log under the tag "MelrolioNative", so the log
 * shows what the game received.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE 4096

/* Appends ", " and the text of each object (String.valueOf) to line, closes it and logs it. */
static void report(JNIEnv *env, char *line, int count, jobject *args) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf",
            "(Ljava/lang/Object;)Ljava/lang/String;");
    for (int i = 0; i < count; i++) {
        jstring text = (*env)->CallStaticObjectMethod(env, string, valueOf, args[i]);
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        strncat(line, ", ", LINE - strlen(line) - 1);
        strncat(line, chars, LINE - strlen(line) - 1);
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    strncat(line, ")", LINE - strlen(line) - 1);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "MelrolioNative"),
            (*env)->NewStringUTF(env, line));
}

#define BOOL(b) ((b) ? "true" : "false")

JNIEXPORT void JNICALL Java_com_melrolio_framework_core_AppActivity_nativeSetCurrentIAP(
        JNIEnv *env, jclass cls, jint market, jstring name) {
    char line[LINE];
    snprintf(line, LINE, "nativeSetCurrentIAP(%d", market);
    report(env, line, 1, (jobject[]) {name});
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeGetGCAccount(
        JNIEnv *env, jclass cls, jint type, jstring account, jstring token, jstring nick, jstring head) {
    char line[LINE];
    snprintf(line, LINE, "nativeGetGCAccount(%d", type);
    report(env, line, 4, (jobject[]) {account, token, nick, head});
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeSetMySocialInfo(
        JNIEnv *env, jclass cls, jint type, jstring account, jstring name, jstring picture) {
    char line[LINE];
    snprintf(line, LINE, "nativeSetMySocialInfo(%d", type);
    report(env, line, 3, (jobject[]) {account, name, picture});
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeSetFriendsSocialInfo(
        JNIEnv *env, jclass cls, jint type, jobject infos) {
    char line[LINE];
    snprintf(line, LINE, "nativeSetFriendsSocialInfo(%d", type);
    report(env, line, 1, (jobject[]) {infos});
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeSentInvitationToFriends(
        JNIEnv *env, jclass cls, jint type, jobject ids) {
    char line[LINE];
    snprintf(line, LINE, "nativeSentInvitationToFriends(%d", type);
    report(env, line, 1, (jobject[]) {ids});
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeLoginFailed(
        JNIEnv *env, jclass cls, jint type) {
    char line[LINE];
    snprintf(line, LINE, "nativeLoginFailed(%d", type);
    report(env, line, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeShareResult(
        JNIEnv *env, jclass cls, jint type, jboolean result) {
    char line[LINE];
    snprintf(line, LINE, "nativeShareResult(%d, %s", type, BOOL(result));
    report(env, line, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativeInitFinished(
        JNIEnv *env, jclass cls, jboolean result) {
    char line[LINE];
    snprintf(line, LINE, "nativeInitFinished(%s", BOOL(result));
    report(env, line, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_melrolio_framework_account_MelrolioAccount_nativePermissionsRequested(
        JNIEnv *env, jclass cls) {
    char line[LINE] = "nativePermissionsRequested(";
    report(env, line, 0, NULL);
}
