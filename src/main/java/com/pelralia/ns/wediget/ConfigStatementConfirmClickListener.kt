/*
 * Click listener that answers a suspended yes/no question with true, then dismisses the dialog
 * held in the shared reference.
 */
package com.pelralia.ns.wediget

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class ConfigStatementConfirmClickListener(
    private val continuation: CancellableContinuation<in Boolean>,
    private val dialog: Ref.ObjectRef<AlertDialog>
) : View.OnClickListener {
    override fun onClick(view: View) {
        continuation.resume(true)
        // The reference is empty until the dialog is stored, and then nothing is dismissed.
        dialog.element?.dismiss()
    }
}
