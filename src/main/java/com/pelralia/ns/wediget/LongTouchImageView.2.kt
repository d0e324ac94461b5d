package com.pelralia.ns.wediget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map

/**
 * Emits repeatedly every 100 ms while the view is held down.
 */
fun LongTouchImageView.longTouch() = callbackFlow<Unit> {
    var isTouch = false
    setOnLongTouchListener {
        if (it) {
            isTouch = true
            // The loop runs in the flow's producer scope, so cancelling collection also stops it.
            launch {
                delay(100)
                while (isTouch) {
                    trySendBlocking(Unit)
                    delay(100)
                }
            }
        } else {
            isTouch = false
        }
    }
    // Clearing the listener on close stops later touches from sending into a closed channel.
    awaitClose {
        setOnLongTouchListener(null)
        cancel()
    }
}

fun LongTouchImageView.click() = callbackFlow<Boolean> {
    setOnClickListener {
        trySendBlocking(it)
    }
    awaitClose {
        // The cast picks the overload taking a Boolean callback, since a bare null would match
        // more than one setOnClickListener.
        setOnClickListener(null as ((Boolean) -> Unit)?)
        cancel()
    }
}

/**
 * Collection lasts until lifeScope is cancelled.
 */
fun LongTouchImageView.longTouch(lifeScope: CoroutineScope, block: LongTouchImageView.() -> Unit) {
    longTouch().map {
        block.invoke(this)
    }
        .launchIn(lifeScope)
}

fun LongTouchImageView.singleOrLongClick(lifeScope: CoroutineScope, block: (Boolean) -> Unit): Job =
    click().map {
        block.invoke(it)
    }.launchIn(lifeScope)
