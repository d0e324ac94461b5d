/*
 * Sealed runtime exception base carrying an optional numeric code and an optional message.
 */
package com.pelralia.ns.data.model

sealed class MyException(
    val code: Int?,
    override val message: String?
) : RuntimeException(message)
