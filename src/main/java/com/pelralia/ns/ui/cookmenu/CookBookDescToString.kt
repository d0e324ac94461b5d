/*
 * Function object that turns a CookBookDescVo into its toString() text.
 */
package com.pelralia.ns.ui.cookmenu

internal object CookBookDescToString : (CookBookDescVo) -> String {

    override fun invoke(desc: CookBookDescVo): String {
        return desc.toString()
    }
}
