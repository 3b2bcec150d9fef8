package com.yandex.plus.pay.internal.model

/** The backend's answer to a submitted payment: the invoice it made and whether it took the payment. */
data class PlusPaySubmitResult(val invoiceId: String, val status: Status, val statusCode: String?) {
    enum class Status { SUCCESS, FAIL, UNKNOWN }
}
