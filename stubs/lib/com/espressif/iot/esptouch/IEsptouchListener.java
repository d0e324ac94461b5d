// Stand-in for EspTouch (com.espressif.iot.esptouch) — no registry serves it; only what the app calls (socket/EspLite, data/model/IEsptouchResults), written from those callers.
package com.espressif.iot.esptouch;

/** Told about each device as soon as it reports success (on the task's receiving thread). */
public interface IEsptouchListener {

    void onEsptouchResultAdded(IEsptouchResult result);
}
