/*
 * Holds the current PhonePage, starting at Phone, and exposes it read-only; the mutable flow stays
 * private.
 */
package com.pelralia.ns.ui.mine

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PhoneViewModel:ViewModel() {
    private val _page = MutableStateFlow<PhonePage>(PhonePage.Phone)
    val page: StateFlow<PhonePage> = _page
}
