/*
 * Wraps one String in a reassignable data property, set first from the constructor argument.
 */
package com.pelralia.ns.compose

class MutableString(data: String) {
    var data: String = data
}
