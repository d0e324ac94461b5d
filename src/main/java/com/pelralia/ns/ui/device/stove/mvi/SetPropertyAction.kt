package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.PropertyValue

class SetPropertyAction(private val viewModel: StoveViewModel) :
    (Array<PropertyValue>) -> Unit {

    override fun invoke(it: Array<PropertyValue>) {
        // Only the first value is applied; an empty array throws ArrayIndexOutOfBoundsException.
        viewModel.doSet(it[0])
    }
}
