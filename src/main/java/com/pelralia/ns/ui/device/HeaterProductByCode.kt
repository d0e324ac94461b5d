/*
 * Resolves a heater's product code, taken from a Device or a ProductBean, into one of a fixed set
 * of variants, each holding the array of optional characteristics that model supports. Callers get
 * a variant through the companion's from overloads and then call onChanged, which turns that array
 * into four booleans and hands them straight to the supplied callback. Codes with no matching
 * branch still produce a usable variant instead of failing.
 */
package com.pelralia.ns.ui.device

import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.ProductBean
import com.pelralia.ns.ui.device.Characteristic.ChildLock
import com.pelralia.ns.ui.device.Characteristic.Eco
import com.pelralia.ns.ui.device.Characteristic.Repeat
import com.pelralia.ns.ui.device.Characteristic.ZenYa

sealed class HeaterProductByCode(
    private val code: String,
    private val diffProperty: Array<Characteristic>
) {


    /**
     * Runs the callback at once with one flag per characteristic, each true only if that
     * characteristic appears in diffProperty, whatever its position in the array. For example,
     * ProductCode06 yields true for all four flags, ProductCode09 and both 12 variants yield only
     * ecoSupport, and ProductCode10 yields all false.
     */
    fun onChanged(
        block: (
            childLockSupport: Boolean,
            ecoSupport: Boolean,
            repeatSupport: Boolean,
            zenYaSupport: Boolean
        ) -> Unit
    ) = diffProperty.run {
        val childLockSupport = contains(Characteristic.ChildLock)
        val ecoSupport = contains(Characteristic.Eco)
        val repeatSupport = contains(Characteristic.Repeat)
        val zenYaSupport = contains(Characteristic.ZenYa)
        block(
            childLockSupport,
            ecoSupport,
            repeatSupport,
            zenYaSupport
        )
    }

    companion object {
        @JvmStatic
        fun from(device: Device) = from(code = device.code)

        @JvmStatic
        fun from(product: ProductBean) = from(code = product.code)

        /**
         * Matches the code exactly as a string, so "12" and "12-1" pick different objects, while a
         * code such as "11" or "1" lands in the else branch and gets a new ProductCode carrying
         * child lock, eco and repeat.
         */
        private fun from(code: String): HeaterProductByCode {
            return when (code) {
                "01" -> ProductCode01
                "02" -> ProductCode02
                "03" -> ProductCode03
                "04" -> ProductCode04
                "05" -> ProductCode05
                "06" -> ProductCode06
                "07" -> ProductCode07
                "08" -> ProductCode08
                "09" -> ProductCode09
                "10" -> ProductCode10
                "12" -> ProductCode12
                "12-1" -> ProductCode12x
                else -> ProductCode(code = code)
            }
        }
    }

    object ProductCode01 : HeaterProductByCode(code = "01", diffProperty = Service_ChildLock_Eco)

    object ProductCode02 : HeaterProductByCode(code = "02", diffProperty = Service_ChildLock_Eco_Repeat)

    object ProductCode03 : HeaterProductByCode(code = "03", diffProperty = Service_ChildLock_Eco_Repeat)

    object ProductCode04 : HeaterProductByCode(code = "04", diffProperty = Service_ChildLock_Eco_Repeat)

    object ProductCode05 : HeaterProductByCode(code = "05", diffProperty = Service_ChildLock_Eco_Repeat)

    object ProductCode06 : HeaterProductByCode(code = "06", diffProperty = Service_ChildLock_Eco_Repeat_ZenYa)

    object ProductCode07 : HeaterProductByCode(code = "07", diffProperty = Service_ChildLock_Eco_Repeat_ZenYa)

    object ProductCode08 : HeaterProductByCode(code = "08", diffProperty = Service_ChildLock_Eco_Repeat_ZenYa)

    object ProductCode09 : HeaterProductByCode(code = "09", diffProperty = Service_Eco)

    /**
     * Its empty array makes every onChanged flag false.
     */
    object ProductCode10 : HeaterProductByCode(code = "10", diffProperty = Service_NONE)

    object ProductCode12 : HeaterProductByCode(code = "12", diffProperty = Service_12x)

    object ProductCode12x : HeaterProductByCode(code = "12-1", diffProperty = Service_12x)

    /**
     * A data class rather than an object, so the unmatched code is kept and two instances with the
     * same code compare equal.
     */
    data class ProductCode(val code: String) : HeaterProductByCode(code = code, diffProperty = Service_ChildLock_Eco_Repeat)
}

private val Service_ChildLock = arrayOf(Characteristic.ChildLock)
private val Service_ChildLock_Eco = arrayOf(ChildLock, Eco)
private val Service_ChildLock_Eco_Repeat = arrayOf(ChildLock, Eco, Repeat)
private val Service_ChildLock_Eco_Repeat_ZenYa = arrayOf(ChildLock, Eco, Repeat, ZenYa)
private val Service_12x = arrayOf(Characteristic.Eco)
/**
 * Zero-length array, so the initializer lambda is never called and no Eco entry is ever placed in
 * it.
 */
private val Service_NONE = Array<Characteristic>(0) { Characteristic.Eco }
private val Service_Eco = arrayOf(Characteristic.Eco)
