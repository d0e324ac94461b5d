// Stand-in for EspTouch (com.espressif.iot.esptouch) — no registry serves it; only what the app calls (socket/EspLite, data/model/IEsptouchResults), written from those callers.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {

    private final boolean isSuc;
    private final String bssid;
    private final InetAddress inetAddress;

    public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress) {
        this.isSuc = isSuc;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return isSuc;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }

    @Override
    public String toString() {
        return "EsptouchResult{isSuc=" + isSuc + ", bssid=" + bssid + ", inetAddress=" + inetAddress + "}";
    }
}
