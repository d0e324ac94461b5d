/*
 * Infix alias for data-class equality, which compares all three fields.
 */
package com.pelralia.ns.ui.device.splus.vo

infix fun SPlusBottomAction.eq(action: SPlusBottomAction): Boolean {
    return this == action
}
