/*
 * Holds a money value as a BigDecimal amount, a currency string and a ready-made display text, and
 * is Serializable. Equality uses BigDecimal equality, which also compares scale. So amounts of 1.0
 * and 1.00 make unequal instances even when currency and text match.
 */
package ru.elranor.android.sdk.navigator.api

import java.io.Serializable
import java.math.BigDecimal

class YandexBankMoneyInternal(
    val amount: BigDecimal,
    val currency: String,
    val formattedAmount: String
) : Serializable {

    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + formattedAmount.hashCode()
        return result
    }

    override fun toString(): String {
        return "YandexBankMoneyInternal(amount=$amount, currency=$currency, formattedAmount=$formattedAmount)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YandexBankMoneyInternal) return false

        if (amount != other.amount) return false
        if (currency != other.currency) return false
        if (formattedAmount != other.formattedAmount) return false

        return true
    }


}
