/*
 * Deprecated test helper doing AES-CBC with PKCS5 padding through javax.crypto; encode and decode
 * differ only in cipher mode.
 */
package com.pelralia.iot.ble.protocol

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@Suppress("unused")
@Deprecated("测试用")
/**
 * AES加密，使用Cipher实现
 */
internal object AES {

    fun encode(key: ByteArray, content: ByteArray, iv: ByteArray): ByteArray? {
        try {
            val ivParameterSpec = IvParameterSpec(iv)
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
            val secretKeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)

            return cipher.doFinal(content)
        } catch (e: Throwable) {

            // Any failure, such as a bad key size or a padding mismatch on decode, is printed and
            // turned into a null result.
            e.printStackTrace()
            return null

        }

    }

    fun decode(key: ByteArray, content: ByteArray, iv: ByteArray): ByteArray? {
        try {
            val ivParameterSpec = IvParameterSpec(iv)
            val secretKeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)

            return cipher.doFinal(content)
        } catch (e: Throwable) {

            e.printStackTrace()
            return null

        }

    }

}
