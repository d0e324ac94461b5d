package com.pelralia.ns.util.debug

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pelralia.ns.base.LogUtil

/**
 * Debug observer: logs every lifecycle event of its owner together with the state reached.
 */
class LifecyclePlayer(private val lifecycle: Lifecycle) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        LogUtil.i("${source.javaClass.simpleName} $event -> ${lifecycle.currentState}", "LifecyclePlayer")
    }
}
