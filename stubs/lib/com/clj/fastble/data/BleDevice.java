// Stand-in for FastBle (com.clj.fastble) — no registry serves it; only what com.pelralia.iot.ble calls, written from those callers.
package com.clj.fastble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/** A scanned (or connected) BLE peripheral: the platform device plus its name and MAC address. */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Advertised name; null when the device has none (or the name may not be read). */
    @SuppressLint("MissingPermission")
    public String getName() {
        if (device == null) return null;
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /** Key used to tell devices apart (name + MAC). */
    public String getKey() {
        return getName() + getMac();
    }

    @Override
    public String toString() {
        return "BleDevice{" + getName() + "/" + getMac() + "}";
    }
}
