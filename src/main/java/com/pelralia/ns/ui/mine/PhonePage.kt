/*
 * A closed set of the two pages, Phone and Code, that PhoneViewModel exposes.
 */
package com.pelralia.ns.ui.mine

sealed class PhonePage {
    object Phone:PhonePage()
    object Code:PhonePage()
}
