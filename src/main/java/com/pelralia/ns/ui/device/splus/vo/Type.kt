package com.pelralia.ns.ui.device.splus.vo

/**
 * 水:0, 气:1
 */
enum class Type {
    /**
     * Keep this order so the ordinals stay Water=0 and GAS=1, as noted above.
     */
    Water, GAS
}
