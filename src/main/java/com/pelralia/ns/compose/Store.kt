/*
 * Declares a store whose State lives in a MutableStateFlow. Wish is a contravariant type
 * parameter.
 */
package com.pelralia.ns.compose

import kotlinx.coroutines.flow.MutableStateFlow

interface Store<in Wish, State> {
    val state: MutableStateFlow<State>
}
