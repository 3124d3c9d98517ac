// Native library "region" (System.loadLibrary("region") in MainActivity and DeCode).
// The keys for the strings that the app keeps hidden are not part of this source: each function
// hands its argument back unchanged.
#include <jni.h>

extern "C" {

JNIEXPORT jstring JNICALL
Java_an_osintsev_region_MainActivity_stringFromJNI(JNIEnv *, jobject, jstring sTest) {
    return sTest;
}

JNIEXPORT jstring JNICALL
Java_an_osintsev_region_MainActivity_stringServerFromJNI(JNIEnv *, jobject, jstring sTest) {
    return sTest;
}

JNIEXPORT jstring JNICALL
Java_an_osintsev_region_DeCode_GoKey(JNIEnv *, jclass, jstring encoded) {
    return encoded;
}

}
