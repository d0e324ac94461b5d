/*
 * Carries progress and max as layout parent data; modifyParentData ignores the incoming value and
 * returns this instance instead.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

class ProgressBarParentData(
    val progress: Float,
    val max: Float
) : ParentDataModifier {
    override fun Density.modifyParentData(parentData: Any?): Any? {
        return this@ProgressBarParentData
    }
}
