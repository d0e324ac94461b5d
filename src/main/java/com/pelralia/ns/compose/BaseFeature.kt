/*
 * Keeps a feature's current state in a state flow seeded from the initial value, alongside a
 * separate news stream; the mapping, actor, reducer and post-processor functions are kept as
 * private constructor properties.
 */
package com.pelralia.ns.compose

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

open class BaseFeature<in Wish : Any, Action : Any, in Effect : Any, State : Any, News : Any>(
    initialState: State,
    private val wishToAction: (Wish) -> Action,
    private val actor: suspend (State, Action) -> Effect,
    private val reducer: suspend (State, Effect) -> State,
    private val postProcessor: (Action, Effect, State) -> Action?
) : Store<Wish, State> {

    override val state: MutableStateFlow<State> = MutableStateFlow(initialState)

    /**
     * Created with no replay or buffer, so news emitted while nobody collects is dropped.
     */
    val news = MutableSharedFlow<News>()
}
