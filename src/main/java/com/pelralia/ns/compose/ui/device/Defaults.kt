package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Private top-level object, so only code in this file can see it.
 */
private object Defaults {
    //item defaults
    val ItemHeight = 48.dp
    val ItemShape = RoundedCornerShape(16.dp)
    val ItemShape24 = RoundedCornerShape(24.dp)
    //dialog defaults
    val dialogShape = RoundedCornerShape(13.dp)
}
