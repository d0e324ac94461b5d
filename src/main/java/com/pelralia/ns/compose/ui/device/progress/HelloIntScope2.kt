/*
 * Empty scope object that use2 hands to its block as a plain argument.
 */
package com.pelralia.ns.compose.ui.device.progress

import androidx.compose.foundation.layout.LayoutScopeMarker

@LayoutScopeMarker
object HelloIntScope2 {

}
