/*
 * Offers hex digests (MD5 and SHA-512), URL-safe Base64 and chunked RSA with PKCS#1 v1.5 padding.
 * The digest methods return an empty string for empty input, and also when the algorithm lookup
 * fails, because digest then stays null and every ?. call is skipped. The Base64 pair swaps + and
 * / for - and _ without padding and restores both on decode. The RSA pair splits data into blocks
 * sized for a 1024-bit key and joins the per-block results.
 */
package com.dratetix.base.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import javax.crypto.Cipher

object EncryptUtils {

    /**
     * Md5加密
     */
    fun encodeByMd5(data: String): String {
        if (data.isEmpty()) return ""
        val bytes = data.toByteArray()
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("md5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        digest?.update(bytes)
        val bs = digest?.digest()
        val md5 = StringBuilder()
        bs?.let {
            for (b in bs) {
                // Masking with 0xff turns a signed byte such as -1 into 255, giving "ff"; values
                // below 16, such as 10, give the single digit "a" and are padded to "0a", so MD5
                // always yields 32 hex characters.
                val x = b.toInt() and 0xff
                if (Integer.toHexString(x).length == 1) {
                    md5.append("0").append(Integer.toHexString(x))
                } else {
                    md5.append(Integer.toHexString(x))
                }
            }
        }
        return md5.toString()
    }

    /**
     * SafeBase64加密
     */
    fun encodeBySafeBase64(data: ByteArray): ByteArray {
        return Base64.encodeToString(data, Base64.NO_PADDING or Base64.NO_WRAP).replace("+", "-")
                .replace("/", "_").replace("=", "").toByteArray()
    }

    /**
     * SafeBase64解密
     */
    fun decodeBySafeBase64(data: ByteArray): ByteArray {
        var string = String(data).replace("-", "+").replace("_", "/")
        // Restores padding from the remainder: length 10 leaves 2 and appends "====".substring(2),
        // that is "=="; a remainder of 3 appends "=".
        when (string.length % 4) {
            0 -> {
            }
            else -> {
                string += ("====".substring(string.length % 4))
            }
        }
        return Base64.decode(string.toByteArray(), Base64.NO_PADDING)
    }

    /**
     * rsa公钥加密
     */
    fun encodeByRsa(data: ByteArray, publicKey: PublicKey): ByteArray {
        val instance = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        instance.init(Cipher.ENCRYPT_MODE, publicKey)
        val length = data.size
        val out = ByteArrayOutputStream()
        // PKCS#1 v1.5 adds 11 bytes, so 117 is the most plaintext a 128-byte block holds; 300
        // bytes go in as 117, 117 and 66 and come out as 384 bytes.
        for (i in 0 until length step 117) {
            out.write(instance.doFinal(data, i, minOf(length - i, 117)))
        }
        val result = out.toByteArray()
        out.close()
        return result
    }

    /**
     * rsa公钥解密
     */
    fun decodeByRsa(data: ByteArray, publicKey: PublicKey): ByteArray {
        val instance = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        instance.init(Cipher.DECRYPT_MODE, publicKey)
        val length = data.size
        val out = ByteArrayOutputStream()
        // Each 128-byte slice is one ciphertext block, so input length must be a multiple of 128
        // for every doFinal call to get a whole block.
        for (i in 0 until length step 128) {
            out.write(instance.doFinal(data, i, minOf(length - i, 128)))
        }
        val result = out.toByteArray()
        out.close()
        return result
    }

    /***
     * SHA512加密
     */
    fun encodeBySha(data: String): String {
        if (data.isEmpty()) return ""
        val bytes = data.toByteArray()
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("SHA-512")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        digest?.update(bytes)
        val bs = digest?.digest()
        val sha = StringBuilder()
        bs?.let {
            for (b in bs) {
                val x = b.toInt() and 0xff
                if (Integer.toHexString(x).length == 1) {
                    sha.append("0").append(Integer.toHexString(x))
                } else {
                    sha.append(Integer.toHexString(x))
                }
            }
        }
        return sha.toString()
    }
}
