package com.pelralia.ns.ui.device.splus.composeui

import androidx.compose.ui.graphics.Color

import kotlin.random.Random

/**
 * Each RGB channel is random in 0..1 per call, and alpha defaults to opaque.
 */
fun xplRandomColor(): Color = Color(Random.nextFloat(), Random.nextFloat(), Random.nextFloat())
