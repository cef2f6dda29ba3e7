/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate and formats it as
 * uppercase hex pairs joined by colons.
 */
package com.dratetix.base.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object SHA1Utils {

    /**
     * 获取签名的 SHA1
     */
    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    public fun getSha1(context: Context): String {
        val pm: PackageManager = context.packageManager
        val packageInfo: PackageInfo?
        packageInfo = pm.getPackageInfo(
            context.packageName,
            PackageManager.GET_SIGNATURES
        )
        val signatures: Array<Signature> = packageInfo!!.signatures

        // Only the first signature is hashed, even if the package has several.
        val byte = signatures[0].toByteArray()
        val md: MessageDigest = MessageDigest.getInstance("SHA1")
        val digest: ByteArray = md.digest(byte)

        val stringBuffer: StringBuffer = StringBuffer()
        for (value in digest) {
            // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as ff rather
            // than ffffffff.
            val str: String = Integer.toHexString(value.toInt() and 0xff)

            var upCase = str.uppercase(Locale.US)
            // Values below 16 give one hex digit, such as 0x0A giving "A", so a leading zero keeps
            // every pair two characters wide.
            if (upCase.length == 1) {
                stringBuffer.append("0")
            }
            stringBuffer.append(upCase).append(":")
        }
        val toString = stringBuffer.toString()
        // Removes the colon added after the last pair, so "AB:CD:" becomes "AB:CD".
        return toString.substring(0, toString.length - 1)
    }
}
