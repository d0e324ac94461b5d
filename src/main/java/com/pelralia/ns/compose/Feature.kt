/*
 * Extends Store with a MutableSharedFlow of News values beside its State flow.
 */
package com.pelralia.ns.compose

import kotlinx.coroutines.flow.MutableSharedFlow

interface Feature<Wish, State, News> : Store<Wish, State> {
    val news: MutableSharedFlow<News>
}
