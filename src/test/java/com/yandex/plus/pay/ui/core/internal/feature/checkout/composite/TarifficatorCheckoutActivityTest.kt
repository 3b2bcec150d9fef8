package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import android.app.Activity
import android.app.Application
import android.widget.Button
import android.widget.TextView
import account.AccountFlowHolder
import balance.BalanceService
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.home.common.utils.LastOpenActivityProvider
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.di.PlusPayKoinContext
import com.yandex.plus.pay.ui.core.internal.di.PlusPayUIModules
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import com.yandex.plus.ui.core.theme.PlusTheme
import component.ComponentHolder
import imageloader.ImageLoader
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import mailing.PlusPayMailingAdsAgreementService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import payconfig.PlusPayConfig
import purchase.PlusPurchaseState
import ru.yandex.mobile.gasstations.R
import tarifficator.PlusPayTarifficatorService

/** The DEFAULT payment flow's checkout, started as PlusPayUI starts it (PaymentActivityResultManager.startCheckout). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TarifficatorCheckoutActivityTest {

    private val offer = Offer(
        positionId = "plus-month",
        tariffOffer = Offer.Tariff(
            "tariff", "Plus", Offer.Vendor.GOOGLE_PLAY, Offer.Price(BigDecimal("299"), "RUB"),
            emptyList(), null, null, null, null,
        ),
        optionOffers = emptyList(),
        meta = Offer.Meta("main", "batch"),
    )

    private val details = PlusPayCompositeOfferDetails(
        tariffDetails = PlusPayCompositeOfferDetails.Details("Plus Multi", "Music, films and cashback", "For a month", null, null),
        optionOffersDetails = emptyList(),
        legalInfo = null,
        paymentText = PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", "then 299 ₽ a month"),
    )

    private fun startCheckout(): Pair<Deferred<TarifficatorPaymentResultInternal>, ActivityController<TarifficatorCheckoutActivity>> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LastOpenActivityProvider.onOpened(host)
        val manager = PlusPayKoinContext.getKoin().get<PaymentActivityResultManager>()
        val result = CoroutineScope(Dispatchers.Main).async {
            manager.startCheckout(
                offer, UUID.randomUUID(), PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration.create { }, emptyList(), isFullscreen = false,
            )
        }
        ShadowLooper.idleMainLooper()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(TarifficatorCheckoutActivity::class.java.name, started.intent.component?.className)
        val checkout = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, started.intent).setup()
        LastOpenActivityProvider.onOpened(checkout.get())
        hostOf[checkout.get()] = host to started
        return result to checkout
    }

    /** The checkout's result goes back to the screen that started it, as the system would hand it. */
    private fun finishInto(checkout: TarifficatorCheckoutActivity) {
        val (host, started) = hostOf.getValue(checkout)
        assertTrue(checkout.isFinishing)
        shadowOf(host).receiveResult(started.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    private fun waitForText(activity: Activity, id: Int): String {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            activity.findViewById<TextView>(id)?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { return it }
            Thread.sleep(10)
        }
        error("no text in ${activity.resources.getResourceEntryName(id)}")
    }

    @Test
    fun offerDetailsFailingShowsTheErrorScreenWhoseButtonEndsCheckoutWithTheError() {
        offerDetails = { throw PlusPayNetworkException(java.io.IOException("no route")) }
        val (result, controller) = startCheckout()
        val checkout = controller.get()

        assertEquals("Something went wrong", waitForText(checkout, R.id.checkout_error_title))
        assertEquals("Close", checkout.findViewById<Button>(R.id.checkout_error_button).text.toString())
        checkout.findViewById<Button>(R.id.checkout_error_button).performClick()
        ShadowLooper.idleMainLooper()
        finishInto(checkout)

        val error = result.getCompleted() as TarifficatorPaymentResultInternal.Error
        assertEquals(PlusPaymentFlowErrorReason.Connection::class, error.reason::class)
        assertEquals(offer, error.offer)
        assertEquals(false, error.screenSkipped)
    }

    @Test
    fun mainScreenShowsTheOfferAndItsButtonStartsThePayment() {
        offerDetails = { details }
        val (_, controller) = startCheckout()
        val checkout = controller.get()

        assertEquals("Your subscription", waitForText(checkout, R.id.pay_sdk_checkout_tarifficator_title))
        assertEquals("Plus Multi", checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_card_title).text.toString())
        assertEquals("then 299 ₽ a month", checkout.findViewById<TextView>(R.id.pay_methods_text).text.toString())
        assertEquals("299 ₽ now", checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_button_top_text).text.toString())
        val button = checkout.findViewById<Button>(R.id.pay_sdk_checkout_tarifficator_button)
        assertEquals("Subscribe", button.text.toString())

        button.performClick()
        ShadowLooper.idleMainLooper()
        val payment = shadowOf(checkout).nextStartedActivityForResult
        assertEquals(TarifficatorPaymentActivity::class.java.name, payment.intent.component?.className)
    }

    @Test
    fun closingTheMainScreenCancelsWithoutAResult() {
        offerDetails = { details }
        val (result, controller) = startCheckout()
        val checkout = controller.get()
        waitForText(checkout, R.id.pay_sdk_checkout_tarifficator_title)

        checkout.findViewById<android.view.View>(R.id.plus_pay_toolbar_close_button).performClick()
        ShadowLooper.idleMainLooper()
        finishInto(checkout)

        assertEquals(TarifficatorPaymentResultInternal.CancelWithoutData, result.getCompleted())
    }

    companion object {
        private val hostOf = HashMap<Activity, Pair<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult>>()

        @Volatile
        private var offerDetails: () -> PlusPayCompositeOfferDetails = { error("no offer details set") }

        private val silentLogger = java.lang.reflect.Proxy.newProxyInstance(
            Logger::class.java.classLoader, arrayOf(Logger::class.java),
        ) { _, _, _ -> null } as Logger

        /** The pay SDK core (PlusPayImpl) is not built yet: its tarifficator answers what each test sets. */
        private val plusPay = java.lang.reflect.Proxy.newProxyInstance(
            PlusPayInternal::class.java.classLoader, arrayOf(PlusPayInternal::class.java),
        ) { _, method, _ ->
            when (method.name) {
                "getTarifficatorService" -> object : PlusPayTarifficatorService {
                    override suspend fun getOfferDetails(offer: Offer, trace: PaymentTrace) = offerDetails()
                }
                "getMailingAdsAgreementService" -> object : PlusPayMailingAdsAgreementService {
                    override suspend fun load(): PlusPayMailingAdsAgreement? = null
                    override suspend fun save(agreement: PlusPayMailingAdsAgreement?) = Unit
                }
                "getPlusPointsBalanceService" -> object : BalanceService {
                    override fun getBalanceState() = MutableStateFlow<BalanceService.Balance?>(null)
                    override suspend fun refreshBalance() = Unit
                }
                "getSubscriptionStatus" -> SubscriptionStatus.NO_SUBSCRIPTION
                else -> error("not used by the checkout: ${method.name}")
            }
        } as PlusPayInternal

        init {
            PlusPayKoinContext.initKoin {
                androidContext(RuntimeEnvironment.getApplication())
                modules(
                    listOf(
                        module {
                            single { plusPay }
                            single { PlusPayConfig(ComponentHolder(R.style.PlusPay_Theme_Light, R.style.PlusPay_Theme_Dark), MutableStateFlow(PlusTheme.LIGHT), ImageLoader { ImageLoader.ImageRequest { } }) }
                            single { silentLogger }
                            single { PlusPurchaseState { null } }
                            single { AccountFlowHolder(MutableStateFlow(UserState.Authorized("token", 42L))) }
                        },
                    ) + PlusPayUIModules.modules("test"),
                )
            }
        }
    }
}
