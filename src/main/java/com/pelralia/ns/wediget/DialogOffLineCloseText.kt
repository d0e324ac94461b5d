package com.pelralia.ns.wediget

import android.widget.TextView

/**
 * 离线弹窗中关闭按钮的文本
 */
internal val DialogOffLineCloseText: (TextView) -> Unit = {
    it.text = "关闭"
}
