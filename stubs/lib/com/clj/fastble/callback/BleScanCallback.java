// Stand-in for FastBle (com.clj.fastble) — no registry serves it; only what com.pelralia.iot.ble calls, written from those callers.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Scan events, delivered on the main thread. */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Called once for every newly seen device (by address). */
    public abstract void onScanning(BleDevice bleDevice);

    /** Called when the scan ends by itself (timeout or platform failure) with every device seen; not after cancelScan. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
