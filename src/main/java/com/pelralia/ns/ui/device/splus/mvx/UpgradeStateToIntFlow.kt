/*
 * Wraps a source flow of upgrade states so that collecting it yields the 0 or 1 code for each
 * state.
 */
package com.pelralia.ns.ui.device.splus.mvx

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpgradeStateToIntFlow(private val source: Flow<Any?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(UpgradeStateToIntCollector<Any?>(collector))
    }
}
