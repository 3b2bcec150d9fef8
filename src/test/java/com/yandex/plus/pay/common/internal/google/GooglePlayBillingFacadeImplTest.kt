/*
 * Drives GooglePlayBillingFacadeImpl.startPayment over a GooglePlayBillingStandIn billing client,
 * with an authorized user and a logger whose calls do nothing. It checks that the client's cancel
 * comes back as a BillingError.Store error holding USER_CANCELED. The facade is built once per
 * test instance on Unconfined dispatchers, so its work runs on the calling thread inside
 * runBlocking.
 */
package com.yandex.plus.pay.common.internal.google

import android.app.Activity
import billingresult.ProductDetailsResult
import com.android.billingclient.api.ProductDetails
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.google.BillingError
import com.yandex.plus.pay.api.google.model.BillingResponse.ResponseCode
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PaymentRequest
import googleplaybilling.GooglePlayBillingStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GooglePlayBillingFacadeImplTest {

    private val trace = PaymentTrace.create(null, Dispatchers.Unconfined)
    /**
     * The last lambda takes two values and ignores them.
     */
    private val facade = GooglePlayBillingFacadeImpl(
        { GooglePlayBillingStandIn() },
        MutableStateFlow(UserState.Authorized("token", 42)),
        java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, _, _ -> null } as Logger,
        Dispatchers.Unconfined,
        { _, _ -> },
    )

    /** The store's refusal, reported to the purchase listener (here the stand-in's cancel), ends the purchase with it. */
    @Test
    fun aRefusalTheStoreReportsForAPurchaseEndsItWithTheStoresResponse() = runBlocking {
        // ProductDetails has no public constructor from JSON, so its String constructor is opened
        // by reflection and given a minimal subscription product.
        val details = GoogleProductDetails.Unknown(ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }
            .newInstance("""{"productId":"plus","type":"subs","title":"t","name":"n","description":"d"}"""))
        // Robolectric supplies a real Activity for the purchase flow to start from.
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        val result = facade.startPayment(activity, PaymentRequest(details, null), trace)

        // Both casts fail the test with ClassCastException if the result is a success or a
        // different error kind.
        val error = (result as ProductDetailsResult.Error).error as BillingError.Store
        assertEquals(ResponseCode.USER_CANCELED, error.billingResult.responseCode)
    }
}
