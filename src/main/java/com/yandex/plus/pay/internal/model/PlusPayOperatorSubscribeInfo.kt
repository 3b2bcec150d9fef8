/*
 * Holds an operator subscription result: one of four fixed statuses plus nullable status code,
 * invoice and transaction identifiers.
 */
package com.yandex.plus.pay.internal.model

public data class PlusPayOperatorSubscribeInfo(
    val status: OperatorSubscribeStatus,
    val statusCode: String?,
    val invoiceId: String?,
    val transactionId: String?
) {

    public enum class OperatorSubscribeStatus {
        SUCCESS,
        FAIL,
        WAIT_SMS_CODE,
        UNKNOWN
    }
}
