/*
 * A no-argument action whose empty invoke does nothing and returns Unit.
 */
package com.pelralia.ns.ui.cookmenu

internal object MyTitleAction1 : () -> Unit {
    override fun invoke() {

    }
}
