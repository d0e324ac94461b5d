/*
 * Checks string lengths only, never the characters themselves.
 */
package com.pelralia.ns.util

const val PHONE_LENGTH = 11
const val CODE_LENGTH = 4

fun validatePhone(phone: String?): Boolean {
    return try {
        // A null input makes !! throw, and the catch returns false.
        phone!!.length == PHONE_LENGTH
    } catch (e: Exception) {
        false
    }
}

fun validatePassword(password: String?): Boolean {
    return try {
        // Accepts 6 to 20 characters, both ends inclusive.
        password!!.length in 6..20
    } catch (e: Exception) {
        false
    }
}
