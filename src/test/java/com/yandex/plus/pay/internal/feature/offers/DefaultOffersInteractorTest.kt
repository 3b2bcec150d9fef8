package com.yandex.plus.pay.internal.feature.offers

import android.app.Application
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.common.internal.google.GooglePlayBillingFacadeImpl
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import googleplaybilling.GooglePlayBillingStandIn
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import offers.DefaultGoogleSubscriptionOffersInteractor
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import plusserver.PlusServer
import plusutils.PlusPurchaseState

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultOffersInteractorTest {

    private val server = PlusServer()
    private val logger = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, _, _ -> null } as Logger
    private val account = MutableStateFlow<UserState>(UserState.Authorized("token", 42L))
    private val tracked = mutableListOf<PlusPayOffers>()

    /** Offers on a device whose Google Play sells nothing (the billing stand-in), with Play services there or not. */
    private fun interactor(googlePlayServices: Boolean) = DefaultOffersInteractor(
        { googlePlayServices },
        DefaultOffersRepository(
            object : PlusPurchaseState { override fun getLocale() = Locale("ru") }, account, logger,
            ExternalMediaBillingApi(OkHttpClient(), server.mediaBillingUrl), SubscriptionsApiDiagnostic(logger), Dispatchers.Unconfined,
        ),
        GooglePlayBillingFacadeImpl({ GooglePlayBillingStandIn() }, account, logger, Dispatchers.Unconfined, { _, _ -> }),
        DefaultGoogleSubscriptionOffersInteractor(),
        logger,
        { offers, _ -> tracked += offers },
        { _, _ -> },
    )

    private fun offers(googlePlayServices: Boolean, target: String) = runBlocking {
        interactor(googlePlayServices).getOffers(
            target, PlusPayAnalyticsParams.Builder().build(), emptyList(), false, PaymentTrace.create(null, Dispatchers.Unconfined),
        )
    }

    @After
    fun stop() = server.close()

    @Test
    fun googlePlayOptionsThatTheStoreDoesNotSellAreRemoved() {
        server.putOffer("plus", "plus.month", "Plus in Google Play", "GOOGLE_PLAY", "199", "RUB")
        server.putOffer("plus", "plus.year", "Plus", "YANDEX", "1990", "RUB", "P1Y")

        val offers = offers(googlePlayServices = true, target = "plus")

        assertEquals(listOf("Plus"), offers.offers.map { it.title })
        assertTrue(offers.inAppOffersRemoved)
        assertEquals(listOf(offers), tracked)
    }

    @Test
    fun withoutGooglePlayServicesGooglePlayOnlyOffersGiveWayToTheFallbackTarget() {
        server.putOffer("plus", "plus.month", "Plus in Google Play", "GOOGLE_PLAY", "199", "RUB")
        server.putOffer("plus-nogp-fallback", "plus.card", "Plus by card", "YANDEX", "249", "RUB")

        val offers = offers(googlePlayServices = false, target = "plus")

        assertEquals("plus-nogp-fallback" to true, offers.target to offers.isFallbackTarget)
        assertEquals(listOf("Plus by card"), offers.offers.map { it.title })
    }
}
