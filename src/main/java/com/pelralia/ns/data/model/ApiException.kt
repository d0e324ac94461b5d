/*
 * An exception carrying an optional API error code and message, both handed to MyException.
 */
package com.pelralia.ns.data.model

class ApiException(code: Int?, message: String?) : MyException(code, message)
