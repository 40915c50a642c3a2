/*
 * Stand-in for the game's C++ side (the native library "game"), which is not in this project.
 * javaGetNativeString answers "" to every query, so 39 ("ads removed") reads unpaid;
 * javaCallbackNativeCocos prints each callback as one line on Java's System.out. Each query is
 * printed too, so that a run or a test can read what reached the game. It calls nothing else in
 * Java: runs play the game's part through MyHelper.nativeCall and nativeCallGetString.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void println(JNIEnv *env, const char *kind, jint a, jint b, jstring text) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    size_t len = (chars ? strlen(chars) : 4) + 64;
    char *line = malloc(len);
    snprintf(line, len, "native %s %d %d %s", kind, (int)a, (int)b, chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, text, chars);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID printlnMethod = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, printlnMethod, (*env)->NewStringUTF(env, line));
    free(line);
}

/* printed as "native query <what> 0 <param>" */
JNIEXPORT jstring JNICALL Java_com_lantarel_MyHelper_javaGetNativeString(JNIEnv *env, jclass cls, jint what, jstring param) {
    println(env, "query", what, 0, param);
    return (*env)->NewStringUTF(env, "");
}

/* printed as "native callback <tag> <what> <text>" */
JNIEXPORT void JNICALL Java_com_lantarel_MyHelper_javaCallbackNativeCocos(JNIEnv *env, jclass cls, jint tag, jstring text, jint what) {
    println(env, "callback", tag, what, text);
}
