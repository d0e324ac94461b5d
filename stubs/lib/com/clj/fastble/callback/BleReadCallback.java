// Stand-in for FastBle (com.clj.fastble) — no registry serves it; only what com.pelralia.iot.ble calls, written from those callers.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Read result, delivered on the main thread. */
public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
