package com.pelralia.ns.data.module.di

/**
 * [Provider] is a lazy initialized dependency with mocking support
 *
 * Do not use it if you are expecting to provide your dependencies from some kind of
 * dependency injection framework
 */
class Provider<T>(val init: () -> T) : Dependency<T> {
    var original: T? = null
    override var mocked: T? = null

    override fun get(): T {
        // A set mock always wins; otherwise init runs once and the result is cached.
        return mocked ?: original ?: init().also { original = it }
    }

    override fun reset() {
        // Recaches the mock if one is set, otherwise a fresh init result.
        original = mocked ?: init()
    }
}
