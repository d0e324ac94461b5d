/*
 * Watches network-state broadcasts and location-provider changes. It publishes the latest action
 * string on onWiFiChanged. After a one-second quiet period it queues NETWORK_UNKNOWN if any
 * network reports connected, or NETWORK_NO if none does. Events arrive only between registerWifi
 * and unRegisterWifi, both called with the same Application. checkWifi is a separate on-demand
 * query that fills a WifiStateResult from the current Wi-Fi connection.
 */
package com.pelralia.ns.data.module.wifi

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

import com.pelralia.ns.NetworkType
import com.pelralia.ns.NetworkType.NETWORK_NO
import com.pelralia.ns.NetworkType.NETWORK_UNKNOWN
import com.pelralia.ns.R
import com.pelralia.ns.data.model.WifiStateResult
import com.pelralia.ns.util.TouchNetUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 监听系统网络和wifi变化
 */
object WifiHelper {

    /**
     * StateFlow skips values equal to the current one, so the same action arriving twice in a row
     * reaches collectors only once.
     */
    private val _onWiFiChanged = MutableStateFlow("")
    val onWiFiChanged: StateFlow<String> = _onWiFiChanged

    /**
     * SupervisorJob keeps one failed job from cancelling the scope and the jobs launched later.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The channel is unlimited, so send never suspends and results pile up if nobody reads them.
     */
    private val sNetWorkChannel = Channel<NetworkType>(Channel.UNLIMITED)

    val netWorkChannel: Channel<NetworkType>
        get() = sNetWorkChannel

    private val mReceiver = object : BroadcastReceiver() {

        private var job: Job? = null

        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action
                || LocationManager.PROVIDERS_CHANGED_ACTION == action ) {
                _onWiFiChanged.value = action
                // Cancelling the pending job debounces bursts. For example, broadcasts at 0 s, 0.3
                // s and 0.6 s produce a single send at about 1.6 s, reflecting the state at that
                // moment.
                job?.cancel()
                job = coroutineScope.launch {
                    // 延迟1秒
                    delay(1000)
                    val networkAvailable = isNetworkAvailable(context)
                    sNetWorkChannel.send(if (networkAvailable) NETWORK_UNKNOWN else NETWORK_NO)
                }
            }
        }
    }

    fun registerWifi(app: Application){
        app.registerReceiver(mReceiver, IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            // Location-provider changes are only listened for on API 28 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            }
        })
    }
    fun unRegisterWifi(app: Application){
        app.unregisterReceiver(mReceiver)
    }

    fun checkWifi(context: Context): WifiStateResult {
        val mWifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val result = WifiStateResult()
        // The result defaults to not connected, so the early return below carries only the
        // message.
        result.wifiConnected = false

        val mWifiInfo: WifiInfo = mWifiManager.connectionInfo
        if (!TouchNetUtil.isWifiConnected(mWifiManager)) {
            result.message = context.getString(R.string.esptouch_message_wifi_connection)
            return result
        }
        val ssid: String = TouchNetUtil.getSsidString(mWifiInfo)
        val ipValue: Int = mWifiInfo.ipAddress
        // An ipAddress of 0 means WifiInfo has no IPv4 address. It then tries getIPv4Address, and
        // getIPv6Address if that returns null.
        if (ipValue != 0) {
            result.address = TouchNetUtil.getAddress(mWifiInfo.ipAddress)
        } else {
            result.address = TouchNetUtil.getIPv4Address()
            if (result.address == null) {
                result.address = TouchNetUtil.getIPv6Address()
            }
        }
        result.wifiConnected = true
        result.message = ""
        result.is5G = TouchNetUtil.is5G(mWifiInfo.frequency)
        // A 5 GHz connection still counts as connected, but the message is set to a warning.
        if (result.is5G) {
            result.message = context.getString(R.string.esptouch_message_wifi_frequency)
        }
        result.ssid = ssid
        // If raw SSID bytes are unavailable, the SSID string's UTF-8 bytes are used.
        result.ssidBytes = TouchNetUtil.getRawSsidBytesOrElse(mWifiInfo, ssid.toByteArray())
        result.bssid = mWifiInfo.bssid
        return result
    }

    /**
     * 判断网络是否可用 除了某些极端的例子，比如wifi不能上网，有连接但是连接的不是正确的wifi等
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // 获取手机所有连接管理对象
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // 获取NetworkInfo对象
        val networkInfoArray: Array<NetworkInfo> = connectivityManager.allNetworkInfo
        // 判断手机当前网络是否已经连接
        for (anNetworkInfoArr in networkInfoArray) {
            // Returns true on the first connected network of any type, not only Wi-Fi. An empty
            // array gives false.
            if (anNetworkInfoArr.state === NetworkInfo.State.CONNECTED) return true
        }
        return false
    }
}
