/*
 * Checks how the purchase interactor, going through PlusPaySdkAdapterImpl, turns the pay SDK's
 * stream of in-app payment states into a PurchaseResult, and that it refuses purchase options the
 * adapter did not make. plusPay builds a PlusPay proxy whose only working call is
 * startInAppPayment, which returns a session replaying fixed states. purchase wires that proxy
 * into a fresh adapter and runs the interactor to the end on a blocking coroutine. Any other
 * PlusPay call throws an error named after the method, so a test fails loudly if the adapter asks
 * for more.
 */
package com.yandex.plus.pay.adapter.internal

import billing.InAppPaymentSession
import billing.InAppPaymentState
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.subscription.PurchaseGooglePlaySubscriptionInteractor
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.GooglePlayError
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.VendorType
import interactor.PurchaseResult
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlusPaySdkAdapterImplTest {

    /**
     * Shared Google Play option priced 10 RUB; tests wrap it in PurchaseOptionImpl so that it
     * counts as one of the adapter's own options.
     */
    private val option = PurchaseOption(
        "option", "position", VendorType.GOOGLE_PLAY, true, PurchaseOption.Price(BigDecimal.TEN, "RUB"), null,
        null, null, null, PurchaseOption.Meta("target", null, emptyList(), null, null, emptyList()),
    )

    /** The pay SDK answers the purchase with [states]; nothing else is asked of it here. */
    private fun plusPay(vararg states: InAppPaymentState): PlusPay {
        val session = object : InAppPaymentSession {
            override val state = flowOf(*states)
        }
        // error(method.name) throws IllegalStateException with the called method's name as its
        // message.
        return java.lang.reflect.Proxy.newProxyInstance(
            PlusPay::class.java.classLoader, arrayOf(PlusPay::class.java),
        ) { _, method, _ -> if (method.name == "startInAppPayment") session else error(method.name) } as PlusPay
    }

    private fun purchase(plusPay: PlusPay, option: PlusPaySdkAdapter.ProductOffer.PurchaseOption) = runBlocking {
        // The second lambda throws if the adapter ever needs UI, so these purchases must finish
        // without one.
        val adapter = PlusPaySdkAdapterImpl({ plusPay }, { error("no UI") }, PlusDispatchersProvider())
        PurchaseGooglePlaySubscriptionInteractor(adapter)
            .purchaseSubscription(option, "home", "page", "button", PaymentTrace.create(null, Dispatchers.Unconfined))
    }

    @Test
    fun googlePlayPurchaseEndsWithTheFirstFinalState() {
        val cancelled = plusPay(
            InAppPaymentState.Pending,
            InAppPaymentState.Error.BillingError(GooglePlayError.CANCEL),
            InAppPaymentState.Success("token"),
        )
        // The cancel comes before Success in the stream, so the result is that cancel mapped to
        // the adapter's own GooglePlayError, and the later Success does not change it.
        assertEquals(PurchaseResult.Error(PlusPaySdkAdapter.GooglePlayError.CANCEL), purchase(cancelled, PurchaseOptionImpl(option)))

        val failed = plusPay(InAppPaymentState.Processing, InAppPaymentState.Error.Failure(IllegalStateException()))
        // A Failure carries no Google Play error, so the result's error is null.
        assertEquals(PurchaseResult.Error(null), purchase(failed, PurchaseOptionImpl(option)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun purchaseOptionsFromOutsideTheAdapterAreRefused() {
        // Every call on this proxy returns null; it is an option the adapter never made, and the
        // test expects purchase to throw IllegalArgumentException for it.
        val foreign = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(PlusPaySdkAdapter.ProductOffer.PurchaseOption::class.java),
        ) { _, _, _ -> null } as PlusPaySdkAdapter.ProductOffer.PurchaseOption
        purchase(plusPay(InAppPaymentState.Success("token")), foreign)
    }
}
