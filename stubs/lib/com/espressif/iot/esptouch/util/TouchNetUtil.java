// Stand-in for EspTouch (com.espressif.iot.esptouch) — no registry serves it; only what the app calls (socket/EspLite, data/model/IEsptouchResults), written from those callers.
package com.espressif.iot.esptouch.util;

public class TouchNetUtil {

    /**
     * "aa:bb:cc:dd:ee:ff" -> its 6 bytes. Throws NumberFormatException for a part that is not hex.
     */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }
}
