// Stand-in for EspTouch (com.espressif.iot.esptouch) — no registry serves it; only what the app calls (socket/EspLite, data/model/IEsptouchResults), written from those callers.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/** Outcome of provisioning one device. */
public interface IEsptouchResult {

    /** True when a device reported that it joined the Wi-Fi. */
    boolean isSuc();

    /** BSSID (station MAC) of the device, lower-case hex without separators; "" when none. */
    String getBssid();

    /** IP address the device got; null when none. */
    InetAddress getInetAddress();
}
