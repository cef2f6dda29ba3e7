/*
 * Formats a Double with a DecimalFormat pattern, two decimals by default, e.g. 3.14159 gives
 * "3.14".
 */
package com.dratetix.base.extends_

import java.text.DecimalFormat

fun Double.toStr(format: String = "0.00"): String {
    return DecimalFormat(format).format(this)
}
