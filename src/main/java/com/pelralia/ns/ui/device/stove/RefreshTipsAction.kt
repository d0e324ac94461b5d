/*
 * Gives a short name to a function type that takes no arguments and returns nothing.
 */
package com.pelralia.ns.ui.device.stove

typealias RefreshTipsAction = () -> Unit
