package com.pelralia.ns.wediget

import android.graphics.Typeface
import android.widget.TextView

/**
 * 超时弹窗中返回首页按钮的文本
 */
internal val DialogTimeoutHomeText: (TextView) -> Unit = {
    it.text = "返回首页"
    it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
}
