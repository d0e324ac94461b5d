// Stand-in for FastBle (com.clj.fastble) — no registry serves it; only what com.pelralia.iot.ble calls, written from those callers.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

/** Connection events plus the scan that looks for the one device to connect. */
public abstract class BleScanAndConnectCallback extends BleGattCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    /** The device found (null when none was found). */
    public abstract void onScanFinished(BleDevice scanResult);
}
