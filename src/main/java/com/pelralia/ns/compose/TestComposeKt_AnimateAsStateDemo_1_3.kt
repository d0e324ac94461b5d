/*
 * Builds a closed outline over the whole draw area with curved left and right sides, then fills it
 * with a horizontal white-black-white gradient. It then works out arc values from the canvas
 * height and only prints them; nothing is drawn from them.
 */
package com.pelralia.ns.compose

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

object TestComposeKt_AnimateAsStateDemo_1_3 : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Closed outline whose left and right edges bow inward as quadratic curves
        val arrowPath = Path().apply {
            var x1 = 0
            var y1 = 0

            moveTo(x1.toFloat(), y1.toFloat())

            var x2 = 20.dp // middle
            var y2 = canvas.size.height / 2

            // Ends the left side at (0, height); the 20dp control point is converted to pixels
            // through the canvas density.
            quadraticBezierTo(with(canvas) { x2.toPx() }, y2, x1.toFloat(), canvas.size.height)// target

            var x3 = canvas.size.width
            var y3 = canvas.size.height

            lineTo(x3, y3)

            var x4 = canvas.size.width - with(canvas) { 20.dp.toPx() } // middle
            var y4 = canvas.size.height / 2

            // Runs the right side back up to (width, 0), so the line to the origin after it forms
            // the top edge.
            quadraticBezierTo(x4, y4, canvas.size.width, 0f/* target*/)

            var x5 = 0
            var y5 = 0

            lineTo(x5.toFloat(), y5.toFloat())

            close()
        }

        val brush = Brush.horizontalGradient(
            0f to Color.White.copy(alpha = 1f),
            0.2f to Color.Black.copy(alpha = 1f),
            0.8f to Color.Black.copy(alpha = 1f),
            1f to Color.White.copy(alpha = 1f)
        )

        val brushPath = Path().apply {

        }

        canvas.drawPath(arrowPath, brush)

        val height = canvas.size.height
        val radius = canvas.size.height.times(0.65f)
        // The radius is 0.65 of the height, so the asin argument is 0.5/0.65 ≈ 0.77 and stays
        // below 1, where asin is defined. For height 100 the radius is 65 and degree is about 0.88
        // radians.
        val degree = Math.asin(height/2.0/radius)
        val ratio =  height/2.0/radius
        // 角度 = abs （ asin(height / 2 / 半径)的弧度 ， 计算出角度单位）
        val angel = Math.abs(degree2Angel(degree)).toFloat()
        // Because sin undoes asin, this always equals half the height, for example 50 when the
        // height is 100.
        val offsetX = Math.abs(radius * Math.sin(degree)).toFloat()

        println("height=${canvas.size.height} arc=${height} ratio=${ratio} ,offsetX = ${offsetX} ,degree=${degree} ,angel=${angel}")
    }
}
