/*
 * Stand-in for the native weight-and-mask library (libMaskAndWeight), which cannot be had here.
 * Both player screens load it in a static block; the work it did is done by the Java stand-in
 * stubs/java/com/lanlevan/getmaskandweight/GetWeightAndMaskHelper.java, so this library only loads.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
