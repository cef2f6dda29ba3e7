/*
 * Reads an asset file as text, joining lines with no separators, so line breaks are dropped; on an
 * IOException, such as a missing file, it prints the trace and returns whatever was read so far,
 * possibly empty.
 */
package com.dratetix.base.util

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object AssetsUtil {
    fun getJson(fileName: String, context: Context): String {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(InputStreamReader(
                    assetManager.open(fileName)))
            var line: String?
            do {
                line = bf.readLine()
                if (line != null) stringBuilder.append(line)
            } while (line != null)
            bf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }
}
