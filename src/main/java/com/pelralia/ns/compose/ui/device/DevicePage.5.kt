package com.pelralia.ns.compose.ui.device

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.pelralia.ns.R

/**
 * Alpha fades only the arrow icon; the text keeps full opacity.
 */
@Composable
private fun TextWithIcon(text: String, color: Color, showRight: Boolean, alpha: Float) {
    ConstraintLayout {
        val (textRef, iconRef) = createRefs()
        Text(
            text = text,
            modifier = Modifier.constrainAs(textRef) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
            },
            color = color,
            fontSize = 14.sp
        )
        // When false, iconRef is still created but never used, so only the text is laid out.
        if (showRight) {
            // Arrow icon placed after the text, faded by the given alpha
            Image(
                painter = painterResource(id = R.drawable.icon_arrow),
                contentDescription = "right",
                modifier = Modifier
                    .constrainAs(iconRef) {
                        start.linkTo(textRef.end)
                        // Top and bottom tie to the text, not the parent, so the icon stays
                        // vertically centred on the text line.
                        top.linkTo(textRef.top)
                        bottom.linkTo(textRef.bottom)
                    }
                    .alpha(alpha)
            )
        }
    }
}
