/*
 * A no-argument action; calling invoke has no effect and returns Unit.
 */
package com.pelralia.ns.ui.cookmenu

internal object MyTitleAction2 : () -> Unit {
    override fun invoke() {

    }
}
