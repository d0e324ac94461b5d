/*
 * Option lists and defaults for user settings, with a pair of functions that convert between a
 * flow-set index and its value.
 */
package com.pelralia.ns.ui.device.stove.mvi

object UserSetting {

    internal val setting_flowSet_items by lazy { arrayOf(40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240, 260, 300, 350, 400, 990) }
    /**
     * Must stay below the array's 16 entries; index 15 is 990, the last entry.
     */
    const val setting_flowSet_default_index = 15

    // Out-of-range indices fall back to the default entry
    internal fun settingFlowSetIndex2Temp(index: Int) = setting_flowSet_items[
            if (index < 0 || index >= setting_flowSet_items.size) setting_flowSet_default_index else index
    ]

    /**
     * Returns -1 for an unlisted value such as 70, and passing that back to
     * settingFlowSetIndex2Temp yields 990.
     */
    internal fun settingFlowSetTemp2Index(temp: Int) = setting_flowSet_items.indexOf(temp)

    /**
     * Inclusive range, 45 to 80; each default below lies inside its own range.
     */
    internal val setting_heatTempUpper_items by lazy { 45..80 }
    private const val setting_heatTempUpper_min = 45
    private const val setting_heatTempUpper_max = 80
    const val setting_heatTempUpper_default = 80

    internal val setting_heatTempFloor_items by lazy { 45..60 }
    private const val setting_heatTempFloor_min = 45
    private const val setting_heatTempFloor_max = 60
    const val setting_heatTempFloor_default = 45

    internal val setting_outModeTemp_items by lazy { 0..30 }
    private const val setting_outModeTemp_min = 0
    private const val setting_outModeTemp_max = 30
    const val setting_outModeTemp_default = 10

}
