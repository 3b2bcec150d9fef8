package com.yandex.plus.pay.api.model

/** A composite offer's invoice at the backend: its [invoiceStatus], and the [errorCode] of a failed one. */
public data class PlusPayInvoice(
    val id: String,
    val invoiceStatus: Status?,
    val errorCode: String?,
    val payment: Payment?,
    val duplicationInfo: DuplicationInfo?,
) {
    public enum class Status {
        CREATED, CREATED_LEGACY, PROVISION_SCHEDULED, SCHEDULED, STARTED, WAIT_FOR_3DS, WAIT_FOR_NOTIFICATION, SUCCESS, FAILED, CANCELLED, UNKNOWN
    }

    public data class Payment(val description: String?)

    /** A repeated invoice names the invoice it repeats. */
    public data class DuplicationInfo(val originalInvoiceId: String)
}
