/*
 * Sets up the receiving side of a shared element transition. Configs read back from the launching
 * intent are attached to their items, turned into enter and return transition sets on the window,
 * and marked started once the enter transition begins. When entry is postponed, it is started
 * either by startEnterTransitionIfReady once views are bound with setViewForKey, or by a
 * main-thread timeout that the transition's start cancels.
 */
package com.mivavik.fast.transition

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.mivavik.fast.transition.item.FastTransitionItem

class FastTransitionTargetManager(val activity: Activity, val configs: List<FastTransitionConfig>) {
    companion object {
        /**
         * Starts the postponed transition even if a config is still pending; it is called only
         * from the timeout.
         */
        private fun onDelayTimeout(ins: FastTransitionTargetManager) {
            ins.activity.startPostponedEnterTransition()
        }

        /**
         * Returns null when the intent has no list under this key, the same key
         * buildTransitionOptions writes. SDK 33 and above use the typed lookup, older versions the
         * deprecated one.
         */
        fun fromActivityIntent(activity: Activity): FastTransitionTargetManager? {
            val list =
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.intent.getParcelableArrayListExtra(
                        "DEFAULT_FAST_TRANSITION_CONFIGS_INTENT_NAME",
                        FastTransitionConfig::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    activity.intent.getParcelableArrayListExtra<FastTransitionConfig>(
                        "DEFAULT_FAST_TRANSITION_CONFIGS_INTENT_NAME"
                    )
                }
            return if (list != null) FastTransitionTargetManager(activity, list) else null
        }
    }

    /**
     * Stored from the latest call, but the transitions built below receive the parameter directly.
     */
    private var progressProvider: (()-> Float)? = null

    fun applyTransitionEnterAndReturnConfig(
        duration: Long,
        isPostpone: Boolean,
        delayTimeout: Long,
        progressProvider: (()-> Float)? = null,
        onComplete: (() -> Unit)? = null
    ) {
        this.progressProvider = progressProvider
        if (isPostpone) {
            activity.postponeEnterTransition()
        }

        for (config in configs) {
            val items = config.items
            // Only FastTransitionItem instances are attached, each bound to the activity and the
            // config that owns it.
            for (item in items) {
                if (item is FastTransitionItem) {
                    item.attach(activity, config)
                }
            }
        }

        // 修改 enter transition
        activity.window.enterTransition = Fade()
        activity.window.returnTransition = Fade()

        // ChangeBounds plus one transition per config, skipping configs whose createTransition
        // returns null. Child transitions run 50 ms shorter than the set, so with duration 300
        // they last 250 ms.
        val sharedElementEnterTransition = TransitionSet().apply {
            interpolator = AccelerateInterpolator()
            this.duration = duration
            addTransition(ChangeBounds())
            configs.forEach {
                val transition = it.createTransition(true, progressProvider)?.setDuration(duration - 50)
                    ?: return@forEach
                addTransition(transition)
            }
        }
        activity.window.sharedElementEnterTransition = sharedElementEnterTransition

        // Same layout as the enter set, but createTransition is passed false.
        val sharedElementReturnTransition = TransitionSet().apply {
            interpolator = AccelerateInterpolator()
            this.duration = duration
            addTransition(ChangeBounds())
            configs.forEach {
                val transition = it.createTransition(false, progressProvider)?.setDuration(duration - 50)
                    ?: return@forEach
                addTransition(transition)
            }
        }
        activity.window.sharedElementReturnTransition = sharedElementReturnTransition

        var timeoutHandler: Handler? = null
        // With a zero or negative timeout, a postponed transition waits for
        // startEnterTransitionIfReady alone.
        if (isPostpone && delayTimeout > 0L) {
            val handler = Handler(Looper.getMainLooper())
            timeoutHandler = handler
            // 超时后仍未开始过渡则尝试直接启动
            handler.postDelayed({
                onDelayTimeout(this)
            }, delayTimeout)
        }
        activity.window.sharedElementEnterTransition.addListener(
            object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    // A null token clears everything on this handler, which holds only the
                    // timeout, so the fallback cannot start the transition a second time.
                    timeoutHandler?.apply {
                        removeCallbacksAndMessages(null)
                    }
                    for (config in configs) {
                        config.isStarted = true
                    }
                }

                override fun onTransitionEnd(transition: Transition) {
                    // The listener removes itself after the first end, so onComplete runs once.
                    activity.window.sharedElementEnterTransition.removeListener(this)
                    onComplete?.invoke()
                }

                override fun onTransitionCancel(transition: Transition) {
                }

                override fun onTransitionPause(transition: Transition) {
                }

                override fun onTransitionResume(transition: Transition) {
                }
            }
        )
    }

    /**
     * Scans in list order, so with duplicate keys the first match wins; an unknown key gives null.
     */
    fun findConfigByKey(key: String): FastTransitionConfig? {
        for (config in configs) {
            if (config.key == key) {
                return config
            }
        }
        return null
    }

    fun setViewForKey(
        key: String,
        view: View
    ) {
        val config = findConfigByKey(key)
        // An unknown key changes nothing.
        config?.targetView = view
    }

    fun startEnterTransitionIfReady() {
        // Only the last config is checked, so earlier pending configs do not hold the start back,
        // and an empty list starts at once.
        val lastConfig = configs.lastOrNull()

        if (lastConfig != null && lastConfig.isPending) {
            // 最后一个配置仍在等待时不启动
            return
        }

        // 启动过渡动画
        activity.startPostponedEnterTransition()
    }
}
