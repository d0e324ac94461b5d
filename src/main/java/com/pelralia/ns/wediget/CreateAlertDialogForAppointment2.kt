/*
 * Singleton builder configurer that makes the dialog non-cancelable, blocking dismissal by back
 * press or outside touch.
 */
package com.pelralia.ns.wediget

import androidx.appcompat.app.AlertDialog

internal object CreateAlertDialogForAppointment2 : Function1<AlertDialog.Builder, Unit> {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setCancelable(false)
    }
}
