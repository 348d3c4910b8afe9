/*
 * Turns views registered under keys into scene transition options for launching an activity. Each
 * visible view gets a unique transition name, a matching config and a view pair, and the configs
 * travel in the intent extra that fromActivityIntent reads on the receiving side.
 */
package com.mivavik.fast.transition

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair

open class FastTransitionViewManager {
    class SETransitionView {
        lateinit var key: String
        var view: View? = null
        var config: FastTransitionConfig? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SETransitionView

            if (key != other.key) return false
            if (view != other.view) return false
            if (config != other.config) return false

            return true
        }

        /**
         * Hashes the three fields equals compares; key is lateinit, so hashing before it is set
         * throws.
         */
        override fun hashCode(): Int {
            var result = key.hashCode()
            result = 31 * result + (view?.hashCode() ?: 0)
            result = 31 * result + (config?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "SETransitionView(key=$key, view=$view, config=$config)"
        }
    }
    val views by lazy {
        hashMapOf<String, SETransitionView>()
    }

    open fun buildTransitionOptions(activity: Activity, intent: Intent, suffix: String?): Bundle? {
        // With key avatar, time 123 and suffix list, the name is avatar_123_list; a null suffix
        // gives avatar_123_null.
        val now = System.currentTimeMillis().toString()
        val viewPairs = arrayListOf<Pair<View, String>>()
        val configs = ArrayList<FastTransitionConfig>()
        views.values.forEach {
            // Missing or non-VISIBLE views are skipped. A stored config is reused with the new
            // name; otherwise a new one is created and saved on the entry.
            val config = if (it.view?.visibility == View.VISIBLE) {
                val transitionName = "${it.key}_${now}_${suffix}"
                viewPairs.add(Pair(it.view, transitionName))
                it.view?.transitionName = transitionName
                it.config?.apply {
                    this.transitionName = transitionName
                } ?: FastTransitionConfig(it.key, transitionName).apply {
                    it.config = this
                }
            } else null

            if (config != null) {
                configs.add(config)
            }
        }
        // HashMap iteration order decides the list order, and so which config is last when the
        // receiver checks readiness.
        intent.putParcelableArrayListExtra(
            "DEFAULT_FAST_TRANSITION_CONFIGS_INTENT_NAME",
            configs
        )
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *viewPairs.toTypedArray()).toBundle()
        return bundle
    }

    open fun startActivityWithTransition(activity: Activity, targetIntent: Intent, suffix: String?) {
        val opts = buildTransitionOptions(activity, targetIntent, suffix)
        activity.startActivity(targetIntent, opts)
    }
}
