package cardvalidation

import com.yandex.payment.sdk.core.data.CardPaymentSystem
import com.yandex.payment.sdk.core.data.CardValidationConfig
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules a new card is checked against before it is sent to the card API. */
class CardValidatorsImplTest {

    private val validators = CardValidatorsImpl(CardValidationConfig.DEFAULT)

    @Test
    fun cardNumbersAreCheckedByChecksumAndTheLengthOfTheirSystem() {
        assertTrue(validators.isCardNumberValid("4111 1111 1111 1111"))
        assertFalse(validators.isCardNumberValid("4111 1111 1111 1112"))
        assertTrue(validators.isCardNumberValid("378282246310005"))
        assertFalse(validators.isCardNumberValid("3782822463100050"))
        assertFalse(validators.isCardNumberValid("0000 0000 0000 0000"))
        assertEquals(CardPaymentSystem.MIR, validators.paymentSystem("2200 1234"))
        assertEquals(CardPaymentSystem.MasterCard, validators.paymentSystem("2221 0000"))
    }

    @Test
    fun theCardMustNotExpireBeforeTheConfiguredMonths() {
        val now = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 15) }
        assertTrue(validators.isExpirationDateValid("03", "26", now))
        assertFalse(validators.isExpirationDateValid("02", "26", now))
        assertFalse(validators.isExpirationDateValid("13", "27", now))
        assertFalse(CardValidatorsImpl(CardValidationConfig(2)).isExpirationDateValid("04", "2026", now))
    }

    @Test
    fun americanExpressTakesAFourDigitCode() {
        assertTrue(validators.isCvnValid("1234", CardPaymentSystem.AmericanExpress))
        assertFalse(validators.isCvnValid("123", CardPaymentSystem.AmericanExpress))
        assertTrue(validators.isCvnValid("123", CardPaymentSystem.Visa))
        assertFalse(validators.isCvnValid("12a", CardPaymentSystem.Visa))
    }
}
