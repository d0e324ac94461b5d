package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.PropertyValue

class HandleIntentSendSetTwo(private val model: StoveAdvanceViewModel) : (Array<PropertyValue>) -> Unit {

    /**
     * Only the first value is sent; an empty array throws.
     */
    override fun invoke(it: Array<PropertyValue>) = model.doSet(it[0])

}
