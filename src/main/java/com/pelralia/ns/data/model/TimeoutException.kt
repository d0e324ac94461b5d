package com.pelralia.ns.data.model

/**
 * An action that did not finish in its time; carries no code.
 */
class TimeoutException(message: String?) : MyException(null, message)
