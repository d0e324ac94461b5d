package com.pelralia.ns.compose.component

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider

object FixDialogDimAmountScope {

    // Walks the ContextWrapper chain up to the owning Activity
    private fun Context.findWindow(): Window? {
        var innerContext: Context? = this
        // Stops at the first context that is not a wrapper. It returns null if no Activity is
        // found, such as for the application context.
        while (innerContext is ContextWrapper) {
            if (innerContext is Activity) {
                return innerContext.window
            } else {
                innerContext = innerContext.baseContext
            }
        }
        return null
    }

    // Prefers the dialog's own window, falls back to the Activity window
    internal fun View.findWindow(): Window? {
        // The dialog window is used only when the view's direct parent provides one.
        val dialogRoot = parent as? DialogWindowProvider
        if (dialogRoot?.window != null) {
            return dialogRoot.window
        }
        // Next find the owning Window
        return context.findWindow()
    }

    /**
     * Sets the dim amount behind the window that hosts this content (the dialog's own window when
     * there is one); 0 keeps the screen behind a loading dialog undimmed.
     */
    @Composable
    fun FixDialogDimAmount(dimAmount: Float = 0f) {
        val view = LocalView.current
        SideEffect {
            view.findWindow()?.setDimAmount(dimAmount)
        }
    }
}
