/*
 * Private composable that draws a 14sp label and, when asked, a drawable arrow placed after it,
 * with only the arrow faded by the given alpha.
 */
package com.pelralia.ns.compose.ui.device.vm.newmvi

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.pelralia.ns.R

// Lays out a text label with an optional arrow icon using constraint layout.
@Composable
private fun TextWithIcon(text: String, color: Color, showRight: Boolean, alpha: Float) {
    ConstraintLayout {
        // ref2 gets constraints only when the arrow is drawn.
        val (ref1, ref2) = createRefs()
        Text(
            text = text,
            color = color,
            fontSize = 14.sp,
            modifier = Modifier.constrainAs(ref1) {
                // The label is linked only horizontally, so with no vertical links it sits at the
                // layout's top.
                start.linkTo(parent.start, 8.dp)
            }
        )
        if (showRight) {
            Image(
                painter = painterResource(R.drawable.icon_arrow),
                contentDescription = "right",
                modifier = Modifier
                    .constrainAs(ref2) {
                        // An 8dp gap after the label's end; linking both top and bottom to the
                        // parent centers the arrow vertically.
                        start.linkTo(ref1.end, 8.dp)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    }
                    .alpha(alpha)
            )
        }
    }
}
