/*
 * Collects a view model's effect flow only while the owner's lifecycle is at least STARTED,
 * handing each effect to the callback inside the owner's lifecycleScope.
 */
@file:JvmName("BaseViewModelKt")

package com.pelralia.ns.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

fun <EFFECT : IntentViewModel.IEffect> DefaultEffectIntentViewModel<*, EFFECT>.tryCollect(
    lifecycleOwner: LifecycleOwner,
    effectBlock: (EFFECT) -> Unit
) {
    this.effect.flowWithLifecycle(lifecycleOwner.lifecycle).onEach {
        effectBlock.invoke(it)
    }.launchIn(lifecycleOwner.lifecycleScope)
}
