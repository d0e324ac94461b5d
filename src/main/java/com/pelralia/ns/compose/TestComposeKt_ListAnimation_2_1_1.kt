/*
 * A key function for list items: each index serves as its own key.
 */
package com.pelralia.ns.compose

object TestComposeKt_ListAnimation_2_1_1 : (Int) -> Any {
    override fun invoke(index: Int) = index

}
