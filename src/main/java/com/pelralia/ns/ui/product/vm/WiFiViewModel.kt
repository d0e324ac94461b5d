/*
 * Keeps the screen's Wi-Fi status current. The init block collects WifiHelper.onWiFiChanged for as
 * long as the ViewModel lives, and the LoadWifiInfo intent triggers a one-off check. Both paths
 * call WifiHelper.checkWifi, store the result in wifiState and emit it on state as
 * UiState.WiFiState. The state flow starts at Idle until the first result arrives.
 */
package com.pelralia.ns.ui.product.vm

import androidx.lifecycle.viewModelScope
import com.pelralia.ns.App
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.model.WifiStateResult
import com.pelralia.ns.data.module.wifi.WifiHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WiFiViewModel : IntentViewModel<WiFiViewModel.ActionIntent>() {

    private val _state = MutableStateFlow<UiState>(UiState.Idle)
    val state: StateFlow<UiState> = _state
    val _wifiState = MutableStateFlow(WifiStateResult())
    val wifiState: StateFlow<WifiStateResult> = _wifiState

    init {
        // Re-check the Wi-Fi state whenever the helper reports a change
        viewModelScope.launch {
            WifiHelper.onWiFiChanged.collect {
                val result = WifiHelper.checkWifi(App.CONTEXT)
                _wifiState.value = result
                // StateFlow skips values equal to the current one, and WiFiState is a data class.
                // So a result equal to the previous one is not delivered to collectors again.
                _state.emit(UiState.WiFiState(result))
            }
        }
    }

    private fun loadWifiInfo() {
        // Launching instead of suspending lets handleIntent return at once. The check finishes
        // later on viewModelScope.
        viewModelScope.launch {
            val result = WifiHelper.checkWifi(App.CONTEXT)
            _wifiState.value = result
            _state.emit(UiState.WiFiState(result))
        }
    }

    override suspend fun handleIntent(intent: ActionIntent) {
        when (intent) {
            is ActionIntent.LoadWifiInfo -> loadWifiInfo()
        }
    }

    sealed class ActionIntent : IIntent {
        object LoadWifiInfo : ActionIntent()
    }

    sealed class UiState {
        object Idle : UiState()
        data class WiFiState(val wifiStateResult: WifiStateResult) : UiState()
    }

    companion object {
        private fun logger(msg: String) {
            LogUtil.i(msg, "", "WiFiViewModel")
        }
    }
}
