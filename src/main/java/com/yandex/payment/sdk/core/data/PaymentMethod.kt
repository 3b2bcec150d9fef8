package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CardId(val value: String) : Parcelable

/** A way to pay that the payer picks or that a payment is made with. */
sealed class PaymentMethod : Parcelable {
    /** A bound card: its id, payment system and masked number. */
    @Parcelize
    data class Card(
        val id: CardId,
        val system: CardPaymentSystem,
        val account: String,
        val bankName: BankName,
        val familyInfo: FamilyInfo?,
    ) : PaymentMethod()

    /** A bound fast-payment (SBP) token. */
    @Parcelize
    data class SbpToken(val id: String) : PaymentMethod()

    /** An account in the partner bank. */
    @Parcelize
    data class YandexBank(val id: String) : PaymentMethod()

    @Parcelize
    object TinkoffCredit : PaymentMethod()

    @Parcelize
    object GooglePay : PaymentMethod()

    /** A one-off fast payment through a bank app. */
    @Parcelize
    object Sbp : PaymentMethod()

    /** A fast payment that also binds a new SBP token. */
    @Parcelize
    object NewSbpToken : PaymentMethod()

    /** A card the payer enters for this payment. */
    @Parcelize
    object NewCard : PaymentMethod()
}
