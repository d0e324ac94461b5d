/*
 * Gathers BLE defaults: a delay before service discovery, the notification descriptor UUID, and
 * service and characteristic UUIDs.
 */
package com.pelralia.iot.ble.core

/**
 * @FileName:com.pelralia.iot.ble.core.Config
 * 功能：默认参数配置 （待替换）
 *
 */
@Deprecated("")
class Config {

    companion object {
        const val DISCOVERY_SERVICE_DELAY = 100L

        /**
         * 0x2902 is the standard Client Characteristic Configuration Descriptor, written to turn
         * notifications or indications on.
         */
        const val DEFAULT_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb"

        /**
         * Each ID sits inside the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb; B002
         * to B006 are listed under A002.
         */
        const val UUID_Service_access = "0000A002-0000-1000-8000-00805f9b34fb"
        const val UUID_characteristic_B002 = "0000B002-0000-1000-8000-00805f9b34fb"
        const val UUID_characteristic_B003 = "0000B003-0000-1000-8000-00805f9b34fb"
        const val UUID_characteristic_B004 = "0000B004-0000-1000-8000-00805f9b34fb"
        const val UUID_characteristic_B005 = "0000B005-0000-1000-8000-00805f9b34fb"
        const val UUID_characteristic_B006 = "0000B006-0000-1000-8000-00805f9b34fb"

        /**
         * B001 is listed under this service.
         */
        const val UUID_Service_device_info = "0000A001-0000-1000-8000-00805f9b34fb"
        const val UUID_characteristic_B001 = "0000B001-0000-1000-8000-00805f9b34fb"

        /**
         * No characteristic constants are listed for this service.
         */
        const val UUID_Service_wifi = "0000A007-0000-1000-8000-00805f9b34fb"
    }


}
