/*
 * Hashes and checks passwords with PBKDF2-HMAC-SHA256, using 120,000 iterations and a 256-bit key.
 * hash draws a fresh 16-byte salt and returns "pbkdf2_", the Base64 salt, "_" and the Base64 key.
 * verify splits that string, derives the key again with the stored salt and compares the bytes.
 */
package com.beltara.datacollection.util

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object PasswordHasher {
    private val random = SecureRandom()
    private const val iterations = 120_000
    private const val keyLengthBits = 256

    fun hash(password: String): String {
        val salt = ByteArray(16)
        random.nextBytes(salt)
        val hash = pbkdf2(password.toCharArray(), salt)
        return "pbkdf2_${Base64.encodeToString(salt, Base64.NO_WRAP)}_${Base64.encodeToString(hash, Base64.NO_WRAP)}"
    }

    fun verify(password: String, stored: String): Boolean {
        val parts = stored.split("_")
        // A string in any other format fails here, before any decoding.
        if (parts.size != 3 || parts[0] != "pbkdf2") return false
        val salt = Base64.decode(parts[1], Base64.NO_WRAP)
        val expected = Base64.decode(parts[2], Base64.NO_WRAP)
        val actual = pbkdf2(password.toCharArray(), salt)
        return actual.contentEquals(expected)
    }

    private fun pbkdf2(password: CharArray, salt: ByteArray): ByteArray {
        val spec = PBEKeySpec(password, salt, iterations, keyLengthBits)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        return factory.generateSecret(spec).encoded
    }
}
