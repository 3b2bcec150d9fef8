/*
 * Turns each payment method into its button title from string resources. A bound card's title gets
 * its payment system name and the last four characters of its account, while one-off fast payments
 * and those that bind a new token share one title.
 */
package com.yandex.payment.sdk.ui

import android.content.Context
import com.yandex.payment.sdk.core.data.PaymentMethod
import ru.yandex.mobile.gasstations.R

/** How a payment method reads on a button. */
internal fun PaymentMethod.title(context: Context): String = when (this) {
    is PaymentMethod.Card -> context.getString(R.string.paymentsdk_card_title, system.name, account.takeLast(4))
    is PaymentMethod.SbpToken -> context.getString(R.string.paymentsdk_sbp_token_title)
    is PaymentMethod.YandexBank -> context.getString(R.string.paymentsdk_bank_account_title)
    PaymentMethod.Sbp, PaymentMethod.NewSbpToken -> context.getString(R.string.paymentsdk_sbp_title)
    PaymentMethod.GooglePay -> context.getString(R.string.paymentsdk_google_pay_title)
    PaymentMethod.TinkoffCredit -> context.getString(R.string.paymentsdk_credit_title)
    PaymentMethod.NewCard -> context.getString(R.string.paymentsdk_new_card)
}
