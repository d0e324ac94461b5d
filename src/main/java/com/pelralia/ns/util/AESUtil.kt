/*
 * Encrypts and decrypts UTF-8 strings with AES and PKCS5 padding, carrying the ciphertext as an
 * uppercase hex string. The constructor's sec is the key, cbc chooses CBC over ECB, and pub
 * supplies the CBC IV, with IV_SEED used when pub is blank. The public encrypt and decrypt pass
 * these to private overloads, which reject blank input, build a new Cipher through createCipher
 * and turn any thrown failure into null. Keys and IVs both go through apply16, so text of any
 * length becomes 16 bytes, which means AES-128.
 */
package com.pelralia.ns.util

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESUtil(private val pub: String, private val sec: String, private val cbc: Boolean) {
    companion object {
        private const val IV_SEED = "com.pelralia.qinyuan.tsl"
        private const val AES_ALGORITHM = "AES"
        private const val CIPHER_CBC_PADDING = "AES/CBC/PKCS5Padding"
        private const val CIPHER_PADDING = "AES/ECB/PKCS5Padding"
        private const val ENCODING = "UTF-8"
        /**
         * Each byte is masked to 0..255 and written as two hex digits. For example, byte -1 gives
         * "FF" and byte 10 gives "a", which is padded to "0A".
         */
        private fun parseByte2HexStr(buf: ByteArray): String {
            val sb = StringBuffer()
            for (aBuf in buf) {
                var hex = Integer.toHexString(aBuf.toInt() and 0xFF)
                if (hex.length == 1) {
                    hex = "0$hex"
                }
                sb.append(hex.uppercase(Locale.getDefault()))
            }
            return sb.toString()
        }

        private fun parseHexStr2Byte(hexStr: String): ByteArray {
            if (hexStr.isEmpty()) {
                return byteArrayOf()
            }
            // Two hex characters make one byte, and an odd trailing character is ignored, so "0A1"
            // yields the single byte 0x0A. A non-hex character makes toInt throw, and the callers
            // catch that.
            val result = ByteArray(hexStr.length / 2)
            for (i in 0 until hexStr.length / 2) {
                val high = hexStr.substring(i * 2, i * 2 + 1).toInt(16)
                val low = hexStr.substring(i * 2 + 1, i * 2 + 2).toInt(16)
                // high*16+low is in 0..255, and toByte wraps values above 127, so "FF" = 255 is
                // stored as -1.
                result[i] = (high * 16 + low).toByte()
            }
            return result
        }
    }

    fun encrypt(content: String): String? {
        return encrypt(content, sec, cbc)
    }

    fun decrypt(content: String): String? {
        return decrypt(content, sec, cbc)
    }

    private fun encrypt(content: String, aesKey: String, cbc: Boolean = true): String? {
        // A blank content or key returns null before any cipher work, the same result a crypto
        // failure gives.
        if (content.isBlank()) return null
        if (aesKey.isBlank()) return null
        return try {
            val cipher = createCipher(aesKey, cbc, Cipher.ENCRYPT_MODE) ?: return null
            val result = cipher.doFinal(content.toByteArray(Charsets.UTF_8))
            parseByte2HexStr(result)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    private fun decrypt(content: String, aesKey: String, cbc: Boolean = true): String? {
        if (content.isBlank()) return null
        if (aesKey.isBlank()) return null
        return try {
            val cipher = createCipher(aesKey, cbc, Cipher.DECRYPT_MODE) ?: return null
            // The content must be hex in the form encrypt produces. A wrong key, IV or damaged
            // text normally fails the padding check in doFinal and ends as null.
            val result = cipher.doFinal(parseHexStr2Byte(content))
            String(result,Charsets.UTF_8)
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    private fun createCipher(
        aesKey: String,
        cbc: Boolean,
        opmode: Int
    ): Cipher {
        val s = key2bytes(aesKey)
        val secretKey = SecretKeySpec(s, AES_ALGORITHM)
        return if (cbc) {
            val cipher = Cipher.getInstance(CIPHER_CBC_PADDING)
            // The IV is derived from pub on every call, so decryption needs an instance with the
            // same pub (or blank pub) as the one that encrypted.
            val iv = iv2bytes(if (pub.isBlank()) IV_SEED else pub)
            val p = IvParameterSpec(iv)
            cipher.init(
                opmode, secretKey,
                p
            )
            cipher
        } else {
            // ECB takes no IV, so pub has no effect in this branch.
            val cipher = Cipher.getInstance(CIPHER_PADDING)
            cipher.init(opmode, secretKey)
            cipher
        }
    }

    private fun key2bytes(key: String): ByteArray {
        return apply16(key.toByteArray(Charsets.UTF_8))
    }

    private fun iv2bytes(iv: String): ByteArray {

        return apply16(iv.toByteArray(Charsets.UTF_8))
    }

    // Zero-pads or truncates the bytes to exactly 16
    private fun apply16(bytes: ByteArray): ByteArray {
        return when {
            bytes.isEmpty() -> ByteArray(16)
            // For example, key "abc" is 3 bytes and gets 13 zero bytes appended. Sizes count UTF-8
            // bytes, not characters, so truncation at 16 can split a multi-byte character.
            bytes.size in 1..15 -> bytes + ByteArray(16 - bytes.size)
            bytes.size == 16 -> bytes
            else -> bytes.copyOfRange(0, 16)
        }
    }
}
