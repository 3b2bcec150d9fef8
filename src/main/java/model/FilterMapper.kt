package model

import com.yandex.payment.sdk.core.data.PaymentMethodsFilter

/** The screens' payment methods filter as the cross-platform core reads it: fast-payment tokens go with fast payments. */
object FilterMapper {

    class XplatFilter(
        val isStoredCardAvailable: Boolean,
        val isGooglePayAvailable: Boolean,
        val isSBPAvailable: Boolean,
        val isNewSbpTokenAvailable: Boolean,
        val isSBPTokensAvailable: Boolean,
        val isYandexBankAccountAvailable: Boolean,
    )

    fun toXplatFilter(filter: PaymentMethodsFilter) = XplatFilter(
        filter.isStoredCardAvailable,
        filter.isGooglePayAvailable,
        filter.isSBPAvailable,
        filter.isSBPAvailable,
        filter.isSBPAvailable,
        filter.isYandexBankAccountAvailable,
    )
}
