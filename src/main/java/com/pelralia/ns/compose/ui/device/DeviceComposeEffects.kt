/*
 * Collects the ViewModel's effect flow as an extension on the activity. It turns LoadV2 states
 * into the caller's loading flag and shows failures as toasts. The call suspends for as long as
 * the flow keeps emitting, so it has to run inside a coroutine.
 */
package com.pelralia.ns.compose.ui.device

import androidx.compose.runtime.MutableState
import com.pelralia.ns.base.ToastUtil
import com.pelralia.ns.compose.ui.device.vm.DeviceComposeContract
import com.pelralia.ns.data.parseException
import com.pelralia.ns.ui.device.splus.vo.UIState
import kotlinx.coroutines.flow.collectLatest

suspend fun DeviceComposeActivity.collectEffects(
    loadingState: MutableState<Boolean>
) {
    // collectLatest cancels the handler of an older effect when a newer one arrives. These
    // handlers never suspend, so each one finishes first.
    viewModel.effect.collectLatest { effect ->
        when (effect) {
            is DeviceComposeContract.Effect.LoadV2 -> {
                val uiState = effect.state
                // Loading is true only while Processing. Idle, Success and Fail clear it, and Fail
                // also shows a toast.
                when (uiState) {
                    is UIState.Fail -> {
                        loadingState.value = false
                        // The failure's exception is converted by parseException into the toast
                        // text.
                        ToastUtil.toast(parseException(uiState.e))
                    }
                    UIState.Idle -> {
                        loadingState.value = false
                    }

                    is UIState.Processing -> {
                        loadingState.value = true
                    }

                    UIState.Success -> {
                        loadingState.value = false
                    }

                    else -> {}
                }
            }

            is DeviceComposeContract.Effect.Upgrade -> {
                val uiState = effect.state
                // Upgrade effects only report failure. They never touch loadingState, so an
                // upgrade shows no loading indicator through this flag.
                when (uiState) {
                    is UIState.Fail -> ToastUtil.toast(parseException(uiState.e))
                    UIState.Idle -> {}
                    is UIState.Processing -> {}
                    UIState.Success -> {}
                    else -> {}
                }
            }

            else -> {}
        }
    }
}
