package com.pelralia.iot.ble.util

import java.security.MessageDigest

object MD5Util {

    /**
     * MD5 of the UTF-8 bytes of text as 32 lower-case hex characters; null when the digest is not
     * available.
     */
    @JvmStatic
    fun md5(text: String): String? {
        val digest = try {
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            return null
        }
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
