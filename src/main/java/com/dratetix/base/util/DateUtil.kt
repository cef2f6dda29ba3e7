/*
 * Converts between date strings and Date or epoch milliseconds with a new SimpleDateFormat per
 * call, defaulting to FORMAT_YMDHMS_ONE; the constants give dash-separated and Chinese-unit
 * patterns, with and without time.
 */
package com.dratetix.base.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    const val FORMAT_YMDHMS_ONE = "yyyy-MM-dd HH:mm:ss"
    const val FORMAT_YMDHMS_TWO = "yyyy年MM月dd日 HH时mm分ss秒"
    const val FORMAT_YMD_ONE = "yyyy-MM-dd"
    const val FORMAT_YMD_TWO = "yyyy年MM月dd日"

    fun getTodayDate(format: String = FORMAT_YMDHMS_ONE): String {
        val date = Date()
        return SimpleDateFormat(format, Locale.getDefault()).format(date)
    }

    @SuppressLint("SimpleDateFormat")
    fun long2Str(timeMillis: Long, format: String = FORMAT_YMDHMS_ONE): String {
        return SimpleDateFormat(format).format(timeMillis)
    }

    /**
     * Parses in the default time zone with the CHINA locale; text that does not match the pattern
     * throws ParseException instead of returning a default.
     */
    fun str2Long(dateStr: String, format: String = FORMAT_YMDHMS_ONE): Long {
        val df = SimpleDateFormat(format, Locale.CHINA)
        return df.parse(dateStr).time
    }

    fun str2Date(dateStr: String, format: String = FORMAT_YMDHMS_ONE): Date {
        val df = SimpleDateFormat(format, Locale.CHINA)
        return df.parse(dateStr)
    }

}
