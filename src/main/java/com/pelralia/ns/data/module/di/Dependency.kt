package com.pelralia.ns.data.module.di

/**
 * A [Dependency] is an object that provides an instance of a dependency, with mocking
 * support.
 */
interface Dependency<T> {
    /**
     * Mocked instance
     */
    var mocked: T?

    /**
     * Get the instance
     */
    fun get(): T

    /**
     * Returns an instance by delegate
     */
    fun lazyGet(): Lazy<T> = lazy { get() }

    /**
     * Reset the dependency
     */
    fun reset()
}
