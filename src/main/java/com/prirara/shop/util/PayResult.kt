package com.prirara.shop.util

/**
 * The answer of Alipay's PayTask.payV2: a map with the keys resultStatus, result and memo.
 *
 * resultStatus is the outcome code as a string: "9000" paid, "8000" being processed, "4000"
 * failed, "5000" repeated request, "6001" cancelled by the user, "6002" network error, "6004"
 * unknown (check with the server).
 */
class PayResult(map: Map<String, String>?) {

    /**
     * The outcome code, empty when the answer has none.
     */
    val resultStatus: String

    /**
     * The signed result string, to be verified by the server.
     */
    val result: String

    /**
     * A description of the outcome.
     */
    val memo: String

    init {
        resultStatus = map?.get(RESULT_STATUS) ?: ""
        result = map?.get(RESULT) ?: ""
        memo = map?.get(MEMO) ?: ""
    }

    companion object {
        private const val RESULT_STATUS = "resultStatus"
        private const val RESULT = "result"
        private const val MEMO = "memo"
    }
}
