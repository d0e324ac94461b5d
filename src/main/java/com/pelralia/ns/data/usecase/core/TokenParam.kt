/*
 * Base class for parameters that carry a token, which defaults to UserHolder.sToken when the
 * object is created.
 */
package com.pelralia.ns.data.usecase.core

import com.pelralia.ns.UserHolder

abstract class TokenParam(val token: String = UserHolder.sToken)
