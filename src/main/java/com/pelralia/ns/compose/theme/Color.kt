package com.pelralia.ns.compose.theme

import androidx.compose.ui.graphics.Color

// App colours used by the Compose pages; each name carries its RGB value.
val app_textColor_333333 = Color(0xFF333333)
val app_textColor_666666 = Color(0xFF666666)
val app_textColor_999999 = Color(0xFF999999)
val app_textColor_bbbbbb = Color(0xFFBBBBBB)

// The app red, the same value as the dial's foreground (CircleProgressBarDefaults.ForegroundColor).
val app_red = Color(0xFFE4380D)

// The app red at 90% opacity.
val app_red_90d = app_red.copy(alpha = 0.9f)

// Debug colours in short hex: #f98 and #98f.
val Xf98 = Color(0xFFFF9988)
val X98f = Color(0xFF9988FF)
