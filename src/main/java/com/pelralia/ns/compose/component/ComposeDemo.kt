/*
 * Runs the same calls on an Act and a Frg twice: first inside a use block, then with HelloIntScope
 * as the receiver of run, each time nesting an empty use2 block.
 */
package com.pelralia.ns.compose.component

import com.pelralia.ns.compose.ui.device.progress.Act
import com.pelralia.ns.compose.ui.device.progress.Frg
import com.pelralia.ns.compose.ui.device.progress.HelloIntScope
import com.pelralia.ns.compose.ui.device.progress.use
import com.pelralia.ns.compose.ui.device.progress.use2

class ComposeDemo {

    fun test() {
        val act = Act()
        val frg = Frg()

        use {
            act.toHelloInt(12)
            frg.toHelloIntFrg(12)
            use2 {
            }
        }
        // The second pass repeats the three calls with HelloIntScope as the receiver, without use.
        val scope = HelloIntScope
        scope.run {
            act.toHelloInt(12)
            frg.toHelloIntFrg(12)
            use2 {
            }
        }
    }
}
