package com.pelralia.ns.ui.device.stove.dialog

import com.pelralia.ns.R

/**
 * @packageName com.pelralia.ns.ui.device.stove.dialog
 * @className DeviceTopRightFragment
 */
class DeviceTopRightFragment : DeviceTopFragment(R.layout.activity_stove_advance_r)
