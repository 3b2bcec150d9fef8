package com.yandex.plus.pay.internal.feature.offers

import android.app.Application
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.Period
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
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
class DefaultOffersRepositoryTest {

    private val server = PlusServer()
    private val errors = mutableListOf<String>()
    private val logger = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, method, args ->
        if (method.name == "error") errors += args[1].toString()
        null
    } as Logger

    private fun repository(baseUrl: String = server.mediaBillingUrl) = DefaultOffersRepository(
        object : PlusPurchaseState { override fun getLocale() = Locale("ru") }, MutableStateFlow(UserState.Authorized("token", 42L)), logger,
        ExternalMediaBillingApi(OkHttpClient(), baseUrl), SubscriptionsApiDiagnostic(logger), Dispatchers.Unconfined,
    )

    @After
    fun stop() = server.close()

    @Test
    fun offersComeFromTheBackendNarrowedToTheAskedOptionsAndAreKeptForAnHour() = runBlocking {
        server.putOffer("plus", "plus.month", "Plus", "GOOGLE_PLAY", "199", "RUB")
        server.putOffer("plus", "plus.year", "Plus for a year", "YANDEX", "1990", "RUB", "P1Y")
        server.putOffer("plus", "plus.car", "Plus in the car", "CAR_STORE", "99", "RUB")
        val repository = repository()

        val offers = repository.getOffers("plus", listOf("plus.year", "plus.car"), ignoreCache = false, isRefresh = false)

        assertEquals("plus", offers.target)
        val (year, car) = offers.offers
        assertEquals(Period(1, Period.PeriodType.YEAR), year.commonPeriodDuration)
        val option = year.purchaseOptions.single()
        assertEquals(VendorType.YANDEX to BigDecimal("1990"), option.vendor to option.price.value)
        assertTrue("a vendor the SDK does not know is dropped", car.purchaseOptions.isEmpty())

        server.putOffer("plus", "plus.year", "Plus for a year, in parts", "YANDEX", "1990", "RUB", "P1Y")
        assertEquals(offers, repository.getOffers("plus", listOf("plus.year", "plus.car"), ignoreCache = false, isRefresh = false))
        val fresh = repository.getOffers("plus", listOf("plus.year", "plus.car"), ignoreCache = true, isRefresh = false)
        assertEquals(listOf("Plus for a year", "Plus in the car", "Plus for a year, in parts"), fresh.offers.map { it.title })
    }

    @Test
    fun noOffersAndFailedLoadsAreReported() = runBlocking {
        assertTrue(repository().getOffers("none", emptyList(), false, false).offers.isEmpty())
        assertEquals(listOf("No offers for none: no offers for none"), errors)

        // A stand-in that was started and closed again answers nothing at its address.
        val closed = PlusServer().run { mediaBillingUrl.also { close() } }
        val lost = runCatching { repository(closed).getOffers("plus", emptyList(), false, false) }
        assertTrue(lost.exceptionOrNull() is PlusPayNetworkException)
        assertTrue(errors[1].startsWith("Offers of plus failed"))
    }
}
