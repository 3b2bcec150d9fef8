/*
 * Checks how DefaultOffersRepository reports failures against a local PlusServer, using the app
 * component's account state with no one signed in. The logger proxy records the second argument of
 * each error call as text in errors, so tests can assert exactly what was reported and in what
 * order. One case asks for a target with no offers. The other points the repository at the address
 * of a server that has already been closed.
 */
package com.yandex.plus.pay.internal.feature.offers

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import dependencies.AppDependencies
import di.AppComponentImpl
import diagnostic.SubscriptionsApiDiagnostic
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plusserver.PlusServer
import plusutils.PlusPurchaseState

/** The offers repository's failures, under the app's Application with the app's account flow (no one signed in). */
@RunWith(RobolectricTestRunner::class)
class DefaultOffersRepositoryTest {

    private val server = PlusServer()
    private val errors = mutableListOf<String>()
    /**
     * For "error" calls args[1] is recorded; every logger call returns null.
     */
    private val logger = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, method, args ->
        if (method.name == "error") errors += args[1].toString()
        null
    } as Logger

    /**
     * baseUrl defaults to the running server; the repository always gets the "ru" locale.
     */
    private fun repository(baseUrl: String = server.mediaBillingUrl) = DefaultOffersRepository(
        object : PlusPurchaseState { override fun getLocale() = Locale("ru") }, (AppDependencies.appComponent() as AppComponentImpl).plusAccountProvider.accountState, logger,
        ExternalMediaBillingApi(OkHttpClient(), baseUrl), SubscriptionsApiDiagnostic(logger), Dispatchers.Unconfined,
    )

    @After
    fun stop() = server.close()

    @Test
    fun noOffersAndFailedLoadsAreReported() = runBlocking {
        assertTrue(repository().getOffers("none", emptyList(), false, false).offers.isEmpty())
        // An empty result still logs one error naming the target.
        assertEquals(listOf("No offers for none: no offers for none"), errors)

        // A stand-in that was started and closed again answers nothing at its address.
        val closed = PlusServer().run { mediaBillingUrl.also { close() } }
        val lost = runCatching { repository(closed).getOffers("plus", emptyList(), false, false) }
        assertTrue(lost.exceptionOrNull() is PlusPayNetworkException)
        // errors[1] is the second report, after the one for "none".
        assertTrue(errors[1].startsWith("Offers of plus failed"))
    }
}
