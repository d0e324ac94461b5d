/*
 * Holds a value with a mutable selected flag beside it.
 */
package com.pelralia.ns.ui.common

data class SelectedItem<T>(var data: T, var selected: Boolean)
