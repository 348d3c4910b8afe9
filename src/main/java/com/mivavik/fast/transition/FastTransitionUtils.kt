/*
 * Holds a lazily loaded reference to android.app.ActivityTransitionState, which is null below SDK
 * 29 or when loading the class fails. unlockHiddenApis hands the context to Reflection.unseal.
 */
package com.mivavik.fast.transition

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import me.weishu.reflection.Reflection

@SuppressLint("PrivateApi")
object FastTransitionUtils {
    private val CLAZZ: Class<*>? by lazy {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Class.forName("android.app.ActivityTransitionState")
            } catch (e: ClassNotFoundException) {
                Log.e("SharedElementUtils", "load class android.app.ActivityTransitionState failed!", e)
                null
            }
        } else null
    }

    fun unlockHiddenApis(context: Context) {
        Reflection.unseal(context)
    }
}
