/*
 * Base for request bodies that carry a token; subclasses override it.
 */
package com.torvavex.android.logger.http

abstract class Request(open val token: String)
