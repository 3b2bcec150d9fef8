/*
 * Models a Google Play purchase outcome as either Success, which carries the resulting payment
 * order, or Fail, which carries an ErrorStatus. BuyStep separately names four stages: buy, submit,
 * consume and restore.
 */
package com.yandex.plus.pay.api.model

public sealed class GooglePlayBuyResult {
    public data class Success(
        val order: PlusPayPaymentOrder
    ) : GooglePlayBuyResult()

    public data class Fail(
        val status: ErrorStatus
    ) : GooglePlayBuyResult()

    @Suppress("EnumNaming")
    public enum class ErrorStatus(val status: String) {
        /**
         * Each constant carries its own fixed string in status, separate from the constant's name,
         * so code that reads status gets that literal.
         */
        CANCEL("cancel"),
        CONNECTION_ERROR("connection_error"),
        BILLING_UNAVAILABLE("bilinng_unavailable"),
        PRODUCT_UNAVAILABLE("product_unavailable"),
        PURCHASE_UNSPECIFIED_STATE("purchase_unspecified_state"),
        BILLING_INTERNAL_ERROR("billing_internal_error")
    }

    @Suppress("EnumNaming")
    public enum class BuyStep {
        BUY,
        SUBMIT,
        CONSUME,
        RESTORE
    }
}
