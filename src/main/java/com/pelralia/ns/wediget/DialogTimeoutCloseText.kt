package com.pelralia.ns.wediget

import android.widget.TextView

/**
 * 超时弹窗中关闭按钮的文本
 */
internal val DialogTimeoutCloseText: (TextView) -> Unit = {
    it.text = "关闭"
}
