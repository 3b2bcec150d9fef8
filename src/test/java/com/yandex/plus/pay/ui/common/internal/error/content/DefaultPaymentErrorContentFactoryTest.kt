/*
 * Checks which title, expandable block and buttons the payment error screen gets for each payment
 * type and failure reason. The factory is built over the Robolectric application's strings, so
 * every expected text is the app's own resource text. The single test covers the three backend
 * card errors with their own content first. It then covers the reasons that fall back to the
 * generic content, for a card payment and for an in-app one.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import org.robolectric.RuntimeEnvironment
import com.yandex.plus.pay.api.exception.PlusPayTrustErrorKind
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import strings.PaymentMethodStringsProvider
import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorButtonContent.ClickAction

/** Which text and buttons the payment error screen gets for each failure, with the app's strings. */
@RunWith(RobolectricTestRunner::class)
class DefaultPaymentErrorContentFactoryTest {

    /**
     * The strings provider reads the Robolectric application's resources, so the asserted texts
     * follow the app's default resources. A changed string there breaks these checks.
     */
    private val factory = DefaultPaymentErrorContentFactory(PaymentMethodStringsProvider(RuntimeEnvironment.getApplication()))
    /**
     * Every native case below uses this one card payment type. Only the InApp case passes a
     * different type.
     */
    private val card = PlusPayPaymentType.Native("card-1")

    @Test
    fun aBackendCardErrorGetsItsOwnTextAndButtonsAnyOtherFailureTheUnexpectedOneOfItsPaymentType() {
        val funds = factory.create(card, PlusPaymentFlowErrorReason.Backend(PlusPayTrustErrorKind.NOT_ENOUGH_FUNDS))
        assertEquals("Not enough money on the card", funds.title)
        assertEquals("What can I do?", funds.expandable?.title)
        // Primary and secondary actions are compared as one ordered list. A missing secondary
        // button would put null in the second slot and fail the check.
        assertEquals(listOf(ClickAction.RETRY, ClickAction.CHANGE_PAYMENT_METHOD), listOf(funds.primaryButton.action, funds.secondaryButton?.action))

        // A reached limit leads with another card; an expired card offers nothing else.
        val limit = factory.create(card, PlusPaymentFlowErrorReason.Backend(PlusPayTrustErrorKind.LIMIT_EXCEEDED))
        // The same two actions as for missing funds, in the reverse order: changing the card is
        // primary here.
        assertEquals(listOf(ClickAction.CHANGE_PAYMENT_METHOD, ClickAction.RETRY), listOf(limit.primaryButton.action, limit.secondaryButton?.action))
        val expired = factory.create(card, PlusPaymentFlowErrorReason.Backend(PlusPayTrustErrorKind.EXPIRED_CARD))
        assertEquals("The card has expired", expired.title)
        // An expired card gets a retry-only screen with no second button.
        assertNull(expired.secondaryButton)

        // Unexpected, a card payment can go on with another card; a Google Play one can only be retried.
        for (reason in listOf(PlusPaymentFlowErrorReason.Connection, PlusPaymentFlowErrorReason.Backend(PlusPayTrustErrorKind.UNEXPECTED))) {
            // A connection failure and a backend UNEXPECTED kind both get the same generic card
            // content. The card content offers another card as the second button.
            val native = factory.create(card, reason)
            assertEquals("The payment did not go through", native.title)
            assertEquals("Pay with another card", native.secondaryButton?.text)
        }
        // For InApp the Unexpected reason gets its own title and a single retry button, with no
        // card to change.
        val inApp = factory.create(PlusPayPaymentType.InApp, PlusPaymentFlowErrorReason.Unexpected)
        assertEquals("Something went wrong", inApp.title)
        assertEquals("Try again", inApp.primaryButton.text)
        assertNull(inApp.secondaryButton)
    }
}
