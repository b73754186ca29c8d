/*
 * Stand-in for the vendor's second native library, libNative.so, which JNat loads right after
 * libJNat.so (System.loadLibrary("Native")). JNat declares every native method itself and all of
 * them are implemented in JNat.c, so this library only has to exist and load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
