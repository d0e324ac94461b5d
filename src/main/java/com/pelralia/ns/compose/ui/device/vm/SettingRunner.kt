package com.pelralia.ns.compose.ui.device.vm

import kotlinx.coroutines.CoroutineScope

/**
 * Returns the setting's result as it is. Its exceptions reach the caller.
 */
internal suspend fun CoroutineScope.runSetting(setting: suspend () -> Boolean): Boolean {
    return setting()
}
