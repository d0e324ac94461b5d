/*
 * Helper that compares two bottom actions by data-class value equality.
 */
package com.pelralia.ns.ui.device.elect.vo

fun BottomAction.eq(action: BottomAction) = (this == action)
