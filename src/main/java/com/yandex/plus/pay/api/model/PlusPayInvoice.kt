package com.yandex.plus.pay.api.model

/** A composite offer's invoice at the backend: its [invoiceStatus], the [errorCode] of a failed one, and the 3-D Secure page one waits on. */
public data class PlusPayInvoice(
    val id: String,
    val invoiceStatus: Status?,
    val errorCode: String?,
    val payment: Payment?,
    val duplicationInfo: DuplicationInfo?,
    val trust3dsInfo: Trust3dsInfo? = null,
) {
    public enum class Status {
        CREATED, CREATED_LEGACY, PROVISION_SCHEDULED, SCHEDULED, STARTED, WAIT_FOR_3DS, WAIT_FOR_NOTIFICATION, SUCCESS, FAILED, CANCELLED, UNKNOWN
    }

    public data class Payment(val description: String?)

    /** A repeated invoice names the invoice it repeats. */
    public data class DuplicationInfo(val originalInvoiceId: String)

    /** The bank's 3-D Secure page of the card, at [formUrl]. */
    public data class Trust3dsInfo(val formUrl: String)
}
