/*
 * Text states chosen by MineViewModel.infoFlow: installed version, newer version, or download
 * message.
 */
package com.pelralia.ns.ui.mine.vm

sealed class TextState {

    data class Normal(
        val version: String
    ) : TextState()

    data class Version(
        val version: String
    ) : TextState()

    data class DownLoad(
        val msg: String
    ) : TextState()
}
