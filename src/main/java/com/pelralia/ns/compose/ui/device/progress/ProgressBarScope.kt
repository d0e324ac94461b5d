/*
 * Provides Modifier.progressBar, which appends a ProgressBarParentData so a parent layout can read
 * each child's progress and max from the measurable's parentData.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.ui.Modifier

@LayoutScopeMarker
object ProgressBarScope {

    fun Modifier.progressBar(progress: Float, max: Float): Modifier {
        return this.then(
            ProgressBarParentData(
                progress = progress,
                max = max
            )
        )
    }

}
