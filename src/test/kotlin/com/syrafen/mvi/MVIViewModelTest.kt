/*
 * Checks that MVIViewModel runs each dispatched action through the reducer once and through every
 * middleware in list order.
 */
package com.syrafen.mvi

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MVIViewModelTest {

    data class Count(val n: Int) : MVIState
    object Add : MVIAction

    @Test
    fun eachActionIsReducedOnceAndSeenByEveryMiddleware() {
        val seen = mutableListOf<Int>()
        val reducer = object : MVIReducer<Count, Add> {
            override fun reduce(state: Count, action: Add) = Count(state.n + 1)
        }
        // Builds a middleware that records its tag whenever it sees an action.
        val middleware = { tag: Int ->
            object : MVIMiddleware<Count, Add>() {
                override fun process(state: Count, action: Add, coroutineScope: CoroutineScope) { seen += tag }
            }
        }
        val vm = MVIViewModel(reducer, listOf(middleware(1), middleware(2)), Count(0))
        vm.dispatch(Add)
        vm.dispatch(Add)
        // Runs the work that dispatch posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Count(2), vm.state.value)
        // Two actions through two middlewares give 1, 2, 1, 2: each action passes both middlewares
        // before the next one starts.
        assertEquals(listOf(1, 2, 1, 2), seen)
    }
}
