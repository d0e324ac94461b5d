// Stand-in for EspTouch (com.espressif.iot.esptouch) — no registry serves it; only what the app calls (socket/EspLite, data/model/IEsptouchResults), written from those callers.
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /** The string's UTF-8 bytes (what the device receives for SSID and password). */
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
