// Stand-in for FastBle (com.clj.fastble) — no registry serves it; only what com.pelralia.iot.ble calls, written from those callers.
package com.clj.fastble.exception;

import java.io.Serializable;

/** Failure reported to a FastBle callback: a code and a readable description (not a Throwable). */
public class BleException implements Serializable {

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
