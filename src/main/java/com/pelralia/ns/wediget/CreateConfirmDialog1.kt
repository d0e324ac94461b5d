/*
 * Singleton AlertDialog.Builder callback with an empty body, leaving every builder setting
 * unchanged.
 */
package com.pelralia.ns.wediget

import androidx.appcompat.app.AlertDialog

internal object CreateConfirmDialog1 : Function1<AlertDialog.Builder, Unit> {
    override fun invoke(builder: AlertDialog.Builder) {

    }
}
