/*
 * This business error carries an optional numeric code and message and hands both to MyException.
 */
package com.pelralia.ns.data.model

class BizException(
    code: Int?,
    message: String?
) : MyException(code, message)
