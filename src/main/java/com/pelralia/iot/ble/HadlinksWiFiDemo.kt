/*
 * Gives three static entry points, callable from Java, that each forward the given Context to the
 * skip method of one Wi-Fi setup activity: home, peripheral or master.
 */
package com.pelralia.iot.ble

import android.content.Context
import com.pelralia.iot.ble.ui.HadlinksBleConfigWiFiActivity
import com.pelralia.iot.ble.ui.HadlinksBleConfigWiFiMasterActivity
import com.pelralia.iot.ble.ui.HadlinksBleConfigWiFiPeripheralActivity

object HadlinksWiFiDemo {


    @JvmStatic
    fun toHome(context: Context) {
        HadlinksBleConfigWiFiActivity.skip(context)
    }
    @JvmStatic
    fun toPeripheral(context: Context){
        HadlinksBleConfigWiFiPeripheralActivity.skip(context)
    }
    @JvmStatic
    fun toMaster(context: Context){
        HadlinksBleConfigWiFiMasterActivity.skip(context)
    }
}
