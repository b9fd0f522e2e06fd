/*
 * Stand-in for the game engine's native side of plugin.tpnlibrarybase.LuaCallback.
 * The callback (the Lua value at the given index) is kept as a JNI global reference in the
 * loveLuaCallback field; a call copies the carrier state's values and queues the callback on the
 * game thread (the stand-in LuaState does both), since the carrier is closed right after.
 */
#include <jni.h>
#include <stdint.h>

static jfieldID callbackField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "loveLuaCallback", "J");
}

static jobject callbackOf(JNIEnv *env, jobject self) {
    return (jobject) (intptr_t) (*env)->GetLongField(env, self, callbackField(env, self));
}

static void release(JNIEnv *env, jobject self) {
    jobject callback = callbackOf(env, self);
    if (callback != NULL) {
        (*env)->DeleteGlobalRef(env, callback);
        (*env)->SetLongField(env, self, callbackField(env, self), 0);
    }
}

JNIEXPORT void JNICALL
Java_plugin_tpnlibrarybase_LuaCallback_setLuaCallbackFromLua(JNIEnv *env, jobject self, jobject L, jint index) {
    jmethodID valueAt = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, L), "valueAt", "(I)Ljava/lang/Object;");
    jobject value = (*env)->CallObjectMethod(env, L, valueAt, index);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    release(env, self);
    (*env)->SetLongField(env, self, callbackField(env, self), (jlong) (intptr_t) (*env)->NewGlobalRef(env, value));
}

JNIEXPORT void JNICALL
Java_plugin_tpnlibrarybase_LuaCallback_internalLuaInvokeWith(JNIEnv *env, jobject self, jobject L) {
    jobject callback = callbackOf(env, self);
    if (callback != NULL) {
        jmethodID callLater = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, L), "callLater", "(Ljava/lang/Object;)V");
        (*env)->CallVoidMethod(env, L, callLater, callback);
    }
}

JNIEXPORT void JNICALL
Java_plugin_tpnlibrarybase_LuaCallback_releaseLuaCallback(JNIEnv *env, jobject self) {
    release(env, self);
}
