/*
 * Stand-in for libdiamond, the wallet's purchase-check library, which cannot be had.
 * Charge.checkBuy asks it whether an item is bought; this stand-in always answers that the check
 * ran and the item is not activated, so every purchase goes on to the billing server.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_jx_chargelib_Charge_checkBuy(JNIEnv *env, jobject self, jint type,
                                                                 jstring appName, jstring appPackageName) {
    return (*env)->NewStringUTF(env, "{\"result\":1,\"activate\":0}");
}
