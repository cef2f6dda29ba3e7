/*
 * Each method sends a message at one log level through the orhanobut Logger, with a tag set per
 * call by Logger.t, so callers choose both tag and level.
 */
package com.dratetix.base.util

import com.orhanobut.logger.Logger

object LoggerUtils {
    fun d(TAG: String, msg: String) {
        Logger.t(TAG).d(msg)
    }

    fun e(TAG: String, msg: String) {
        Logger.t(TAG).e(msg)
    }

    fun w(TAG: String, msg: String) {
        Logger.t(TAG).w(msg)
    }

    fun v(TAG: String, msg: String) {
        Logger.t(TAG).v(msg)
    }

    fun i(TAG: String, msg: String) {
        Logger.t(TAG).i(msg)
    }

    fun wtf(TAG: String, msg: String) {
        Logger.t(TAG).wtf(msg)
    }
}
