/*
 * Stateless singleton no-argument callback; invoking it performs no action and returns Unit.
 */
package com.pelralia.ns.wediget

internal object CreateAlertDialog1 : Function0<Unit> {
    override fun invoke() {
    }
}
