package com.pelralia.ns.ui.device.stove.mvi

import com.pelralia.ns.data.model.PropertyValue

class SetPropertyAltAction(private val viewModel: StoveViewModel) :
    (Array<PropertyValue>) -> Unit {

    override fun invoke(it: Array<PropertyValue>) {
        // Extra values are ignored; the array must hold at least one element.
        viewModel.doSet(it[0])
    }
}
