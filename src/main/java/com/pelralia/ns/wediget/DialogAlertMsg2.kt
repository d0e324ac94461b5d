/*
 * Singleton callback taking a View that it ignores, performing no action.
 */
package com.pelralia.ns.wediget

import android.view.View

internal object DialogAlertMsg2 : Function1<View, Unit> {
    override fun invoke(view: View) {
    }
}
