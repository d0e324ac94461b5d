/*
 * Maps each heating mode to its Int code; the code 6 of YuYueAndGoOut is YuYue's 2 plus GoOut's 4.
 */
package com.pelralia.ns.ui.device.stove.data

enum class HeatingMode(val mode: Int) {

    AUTO(1),

    YuYue(2),

    GoOut(4),

    YuYueAndGoOut(6);

}
