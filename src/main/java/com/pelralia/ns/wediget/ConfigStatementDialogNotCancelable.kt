package com.pelralia.ns.wediget

import androidx.appcompat.app.AlertDialog

/**
 * 配置声明弹窗不可取消
 */
internal val ConfigStatementDialogNotCancelable: (AlertDialog.Builder) -> Unit = {
    it.setCancelable(false)
}
