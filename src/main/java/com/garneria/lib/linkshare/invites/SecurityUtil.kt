/*
 * Turns an invite's referrer id into a URL-safe token and back with one fixed AES key, and reports
 * whether the device has a connected network.
 */
package com.garneria.lib.linkshare.invites

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the referrer id that travels in the invite link (AES-GCM, URL-safe Base64 with the IV
 * first), so decrypt refuses any text that encrypt did not make.
 */
object SecurityUtil {

    private val key = SecretKeySpec("linkshare-invite".toByteArray(), "AES")
    private const val IV_SIZE = 12
    private const val BASE64_FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    fun encrypt(text: String?): String {
        // A fresh random 12-byte IV on each call gives the same id a different token each time.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        // The token is IV, then ciphertext, then a 16-byte tag, so a 5-byte id makes 33 bytes and
        // 44 Base64 characters; null encrypts as empty text.
        return Base64.encodeToString(iv + cipher.doFinal(text.orEmpty().toByteArray()), BASE64_FLAGS)
    }

    fun decrypt(text: String): String {
        val bytes = Base64.decode(text, BASE64_FLAGS)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are read back as the IV; a token shorter than that throws here.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        // doFinal throws when the tag does not match, so an altered token fails instead of
        // decrypting.
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    fun isInternetConnected(context: Context): Boolean {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return info != null && info.isConnected
    }
}
