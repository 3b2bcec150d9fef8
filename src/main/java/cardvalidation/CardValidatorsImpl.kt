package cardvalidation

import cards.CardType
import com.yandex.payment.sdk.core.data.CardPaymentSystem
import com.yandex.payment.sdk.core.data.CardValidationConfig
import java.util.Calendar

/**
 * The rules a new card is checked against before it is sent: the number (payment system by its
 * first digits, length, Luhn checksum), the expiration date and the security code.
 */
class CardValidatorsImpl(private val config: CardValidationConfig) {

    /** The rules that each field of the card form checks its text against. */
    val cardNumber = CardNumberRules()
    val expirationDate: (String, String) -> Boolean = { month, year -> isExpirationDateValid(month, year) }
    val cvn: (String, CardPaymentSystem) -> Boolean = ::isCvnValid

    /** The number field's rules: whether the number is valid, and the card type its digits show. */
    inner class CardNumberRules {
        fun isValid(number: String) = isCardNumberValid(number)

        fun cardType(number: String): CardType = paymentSystem(number).let {
            CardType(it.name, if (it == CardPaymentSystem.AmericanExpress) 4 else 3)
        }
    }

    fun paymentSystem(number: String): CardPaymentSystem {
        val digits = number.filter(Char::isDigit)
        val prefix4 = digits.take(4).toIntOrNull() ?: return CardPaymentSystem.Unknown
        val prefix2 = prefix4 / 100
        return when {
            prefix4 in 2200..2204 -> CardPaymentSystem.MIR
            prefix2 == 34 || prefix2 == 37 -> CardPaymentSystem.AmericanExpress
            prefix2 in 51..55 || prefix4 in 2221..2720 -> CardPaymentSystem.MasterCard
            digits.startsWith("4") -> CardPaymentSystem.Visa
            prefix2 == 50 || prefix2 in 56..69 -> CardPaymentSystem.Maestro
            prefix2 == 62 -> CardPaymentSystem.UnionPay
            prefix2 == 35 -> CardPaymentSystem.JCB
            else -> CardPaymentSystem.Unknown
        }
    }

    fun isCardNumberValid(number: String): Boolean {
        val digits = number.filter { !it.isWhitespace() }
        if (!digits.all(Char::isDigit)) return false
        val lengths = when (paymentSystem(digits)) {
            CardPaymentSystem.AmericanExpress -> 15..15
            CardPaymentSystem.Maestro -> 12..19
            CardPaymentSystem.Unknown -> return false
            else -> 16..19
        }
        return digits.length in lengths && luhn(digits)
    }

    /** [month] 1..12 and a two- or four-digit [year]; the card must stay valid for the configured months. */
    fun isExpirationDateValid(month: String, year: String, now: Calendar = Calendar.getInstance()): Boolean {
        val m = month.toIntOrNull() ?: return false
        var y = year.toIntOrNull() ?: return false
        if (m !in 1..12) return false
        if (year.length == 2) y += 2000
        val monthsLeft = (y - now.get(Calendar.YEAR)) * 12 + (m - 1 - now.get(Calendar.MONTH))
        return monthsLeft >= config.minExpirationMonths && y - now.get(Calendar.YEAR) <= 50
    }

    fun isCvnValid(cvn: String, system: CardPaymentSystem): Boolean =
        cvn.all(Char::isDigit) && cvn.length == if (system == CardPaymentSystem.AmericanExpress) 4 else 3

    private fun luhn(digits: String): Boolean = digits.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum() % 10 == 0
}
