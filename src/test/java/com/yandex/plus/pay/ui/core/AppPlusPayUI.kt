package com.yandex.plus.pay.ui.core

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.home.common.PlusContentProvider
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import di.AppComponentImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import plusserver.PlusServer
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R
import sdkadapter.SdkAdapterProviderImpl

/** The pay UI SDK as the app makes it: the app's pay adapter runs its payments through it. */
internal val AppComponentImpl.plusPayUI: PlusPayUI
    get() = runBlocking { (plusPaySdkAdapterProvider as SdkAdapterProviderImpl).getPlusPayUI() }

/** The backend's card offer [id] of [tariff], with [options]. */
internal fun plusOffer(id: String = "plus-month", tariff: String = "plus", options: List<PlusPayCompositeOffers.Offer.Option> = emptyList()) =
    PlusPayCompositeOffers.Offer(
        id, PlusPayCompositeOffers.Offer.Tariff(tariff, tariff, PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
        options, PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
    )

/**
 * Signs the driver in through the app, gives the backend [offers] with [details] for the first of them (or each of
 * [detailed]), readies the rest of the backend with [backend], and starts the plus SDK over a new host screen: answers it.
 */
internal fun AppWithPlusServer.signedInWithOffers(
    offers: List<PlusPayCompositeOffers.Offer>, detailed: List<PlusPayCompositeOffers.Offer> = offers.take(1),
    details: PlusPayCompositeOfferDetails = PlusPayCompositeOfferDetails(
        PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", ""),
    ),
    backend: PlusServer.() -> Unit = {},
): ActivityController<FragmentActivity> {
    // The system starts the SDK's provider with the process; it follows the open activity.
    Robolectric.setupContentProvider(PlusContentProvider::class.java)
    val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    signInToPlus()
    plusServer.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(offers)))
    detailed.forEach { plusServer.putOfferDetails(it.positionId, Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details)) }
    plusServer.backend()
    component.plusSdk(host.get())
    return host
}

/** Starts the DEFAULT flow of [offer] with the card "card-1" over [host] and pays in its checkout: the payment screen opens. */
internal fun AppComponentImpl.payOnCheckout(
    host: FragmentActivity, offer: PlusPayCompositeOffers.Offer, skipped: Set<ScreenToSkip> = emptySet(),
    upsales: Boolean = false, familyInvite: Boolean = false, contacts: Boolean = false, linkPartner: Boolean = false,
): TarifficatorPaymentActivity {
    CoroutineScope(Dispatchers.Main).async {
        plusPayUI.startPayment(
            offer, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
            PlusPayUIPaymentConfiguration(skipped, upsales, familyInvite, contacts, linkPartner, "card-1", PlusPreferredPaymentFlow.DEFAULT), null,
        )
    }
    waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
    val checkout = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    waitFor { checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_card_title)?.text?.isNotEmpty() == true }
    checkout.findViewById<View>(R.id.pay_sdk_checkout_tarifficator_button).performClick()
    waitFor { shadowOf(checkout).peekNextStartedActivityForResult() != null }
    return Robolectric.buildActivity(TarifficatorPaymentActivity::class.java, shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
}

/** Settles the backend's only invoice paid, once it is made. */
internal fun PlusServer.payTheInvoice() {
    waitFor { invoiceIds().isNotEmpty() }
    settleInvoice(invoiceIds().single(), paid = true)
}

/** The payment screen's result, once it ends. */
internal fun TarifficatorPaymentActivity.result(): TarifficatorPaymentResultInternal {
    waitFor { isFinishing }
    return TarifficatorPaymentActivity.TarifficatorPaymentContract(this, "", false).parseResult(shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** Ends the payment with its success screen's button, once that shows; answers the result. */
internal fun TarifficatorPaymentActivity.endOnTheSuccessScreen(): TarifficatorPaymentResultInternal {
    waitFor { findViewById<View>(R.id.success_button) != null }
    findViewById<View>(R.id.success_button).performClick()
    return result()
}
