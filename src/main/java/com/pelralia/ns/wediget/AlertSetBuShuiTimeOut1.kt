/*
 * Stateless singleton no-argument callback; calling it changes no state and returns Unit.
 */
package com.pelralia.ns.wediget

internal object AlertSetBuShuiTimeOut1 : Function0<Unit> {
    override fun invoke() {
    }
}
