/*
 * Marker annotation kept at runtime, so it can be read through reflection.
 */
package com.pelralia.ns.data.usecase.core

@Retention(AnnotationRetention.RUNTIME)
annotation class UnSupportApi
