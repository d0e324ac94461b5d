/*
 * Drives a BleConfigWiFiMaster through scan, connect, auth and config stages and shows its
 * progress on screen. Devices found while scanning are appended to a DeviceAdapter, and tapping a
 * row hands that device to configExt. Status callbacks are turned into text: statuses without a
 * device overwrite one status line, while connect, auth and config statuses for a device are added
 * to a rolling log of at most ten lines. The scan button's label and click action are rebuilt on
 * every scan state change. The master and adapter are created in onCreate, views are wired in a
 * one-shot idle handler, and onDestroy calls clear on the master.
 */
package com.pelralia.iot.ble.ui

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelralia.iot.ble.R
import com.pelralia.iot.ble.core.BleConfigWiFiMaster
import com.pelralia.iot.ble.data.AdsDevice
import com.pelralia.iot.ble.data.AuthStatus
import com.pelralia.iot.ble.data.ConfigStatus
import com.pelralia.iot.ble.data.ConnectStatus
import com.pelralia.iot.ble.data.ScanStatus
import com.pelralia.iot.ble.data.Status
import com.pelralia.iot.ble.ext.configExt
import com.pelralia.iot.ble.ext.display
import com.clj.fastble.data.BleDevice

class HadlinksBleConfigWiFiMasterActivity : AppCompatActivity() {

    private lateinit var bleConfigWiFiLite: BleConfigWiFiMaster
    private lateinit var mAdapter: DeviceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_config_wifi_master_demo)

        // The callbacks below refer to mAdapter, which is assigned further down; scanning only
        // starts from the button wired in the idle handler, so mAdapter exists before any device
        // is reported.
        bleConfigWiFiLite = BleConfigWiFiMaster(application).apply {
            setOnDeviceFoundCallback(object : BleConfigWiFiMaster.OnDeviceFoundCallback {
                override fun onDeviceFound(device: AdsDevice<out BleDevice>) {
                    mAdapter.addData(device)
                }
            })
            setOnConfigWiFiCallback(object : BleConfigWiFiMaster.AbsOnConfigWiFiCallback() {
                override fun onStatusChanged(
                    bleConfigWiFiLite: BleConfigWiFiMaster,
                    status: Status
                ) {
                    // Status.Idle, ScanStatus.Idle and ScanStatus.End are matched by equality and
                    // the rest by type. Branches for statuses with no device pass only a message,
                    // which overwrites the status line. Branches for connect, auth and config
                    // statuses pass status.configData.device.device, which adds a log line.
                    when (status) {
                        Status.Idle -> {
                            refreshConnectInfo(msg = "Status.Idle")
                        }
                        ScanStatus.Idle -> {
                            refreshConnectInfo(msg = "ScanStatus.Idle")
                        }
                        is ScanStatus.Scanning -> {
                            refreshConnectInfo(msg = "ScanStatus.Scanning")
                            refreshScanningState(true)
                        }
                        ScanStatus.End -> {
                            refreshConnectInfo(msg = "ScanStatus.End")
                            refreshScanningState(false)
                        }
                        is ConnectStatus.Idle -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConnectStatus.Idle"
                            )
                        }
                        is ConnectStatus.Doing -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConnectStatus.Doing"
                            )
                        }
                        is ConnectStatus.Success -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConnectStatus.Success"
                            )
                        }
                        is ConnectStatus.Fail -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConnectStatus.Fail " + status.error
                            )
                        }
                        is ConnectStatus.GattOk -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConnectStatus.GattOk"
                            )
                        }
                        is ConnectStatus.NotifyOk -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConnectStatus.NotifyOk"
                            )
                        }
                        is AuthStatus.Idle -> {
                            refreshConnectInfo(status.configData.device.device, "AuthStatus.Idle")
                        }
                        is AuthStatus.Doing -> {
                            refreshConnectInfo(status.configData.device.device, "AuthStatus.Doing")
                        }
                        is AuthStatus.Success -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "AuthStatus.Success"
                            )
                        }
                        is AuthStatus.Fail -> {
                            refreshConnectInfo(status.configData.device.device, "AuthStatus.Fail")
                        }
                        is ConfigStatus.Idle -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConfigStatus.Idle"
                            )
                        }
                        is ConfigStatus.Doing -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConfigStatus.Doing"
                            )
                        }
                        is ConfigStatus.Success -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "ConfigStatus.Success"
                            )
                            // A toast is shown only on configuration success; the failure branch
                            // adds the error to the log instead.
                            Toast.makeText(applicationContext, "配网成功！", Toast.LENGTH_SHORT).show()
                        }
                        is ConfigStatus.Fail -> {
                            refreshConnectInfo(
                                status.configData.device.device,
                                "【ConfigStatus.Fail ${status.error}】"
                            )
                        }
                    }
                }
            })
        }
        // A row tap first sets the button back to its idle label and action, then hands the device
        // to configExt with two fixed string arguments.
        mAdapter = DeviceAdapter {
            refreshScanningState(false)
            bleConfigWiFiLite.configExt(it, "aaaaa", "bbbbb")
        }

        // Returning false at the end removes this handler after it has run once, so the
        // RecyclerView, button state and stop listener are set up only once.
        Looper.myQueue().addIdleHandler { // 主线程空闲时，会执行
            initRecyclerView()

            refreshScanningState(false)
            refreshConnectInfo()

            // The stop action only calls stopConfig on the master; the screen changes only when
            // later status callbacks arrive.
            findViewById<TextView>(R.id.hadlinks_action_stop_config).setOnClickListener {
                bleConfigWiFiLite.stopConfig()
            }

            false
        }
    }

    /**
     * Counts device log lines shown since the log was last cleared.
     */
    private var index = 0

    /**
     * With no device, the whole text becomes "-" plus msg, so the default call shows just "-".
     * With a device, a line of the form "\n<display>:msg" is appended.
     */
    private fun refreshConnectInfo(
        device: BluetoothDevice? = null,
        msg: String = "",
    ) {
        val textView = findViewById<TextView>(R.id.hadlinks_tv_connect_)

        if (device == null) {
            textView.text = "-$msg"
        } else {
            // The log keeps at most ten device lines: calls 1 to 10 append, and call 11 pushes
            // index to 11, clears the text and restarts at 1, so that line is the only one shown.
            index++
            if (index > 10) {
                textView.text = ""
                index = 1
            }
            textView.append("\n" + device.display() + ":$msg")
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.hadlinks_recycler_view).apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@HadlinksBleConfigWiFiMasterActivity)
        }
    }

    /**
     * Each call replaces the button's listener, so the next click does the opposite of the current
     * state: scanning gives a stop action and idle gives a start action.
     */
    private fun refreshScanningState(scanning: Boolean) {
        findViewById<Button>(R.id.hadlinks_action_scanning_state).apply {
            if (scanning) {
                text = "搜索中..."
                setOnClickListener {
                    // The button is set back to idle at once rather than waiting for
                    // ScanStatus.End.
                    bleConfigWiFiLite.stopScan()
                    refreshScanningState(false)
                }
            } else {
                text = "搜索"
                setOnClickListener {
                    // The old results are cleared before the new scan starts, so rows found by
                    // this scan are not mixed with earlier ones.
                    mAdapter.setData(emptyList())
                    refreshScanningState(true)
                    bleConfigWiFiLite.startScan()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear is called after the activity's own teardown so the master is released when the
        // screen goes away.
        bleConfigWiFiLite.clear()
    }

    companion object {
        internal fun skip(context: Context) {
            val intent = Intent(context, HadlinksBleConfigWiFiMasterActivity::class.java)
            // Same rule as the entry screen: a non-Activity context needs FLAG_ACTIVITY_NEW_TASK
            // to start this screen.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
