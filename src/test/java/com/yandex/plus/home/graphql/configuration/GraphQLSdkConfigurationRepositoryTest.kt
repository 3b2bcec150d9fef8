/*
 * Checks GraphQLSdkConfigurationRepository against a local PlusServer, which holds text values per
 * service name. The configuration helper builds a repository pointed at a given URL for one
 * service and blocks on a single getSdkConfiguration call, so each call makes a fresh request. The
 * server is closed after each test.
 */
package com.yandex.plus.home.graphql.configuration

import com.apollographql.apollo.ApolloClient
import com.google.gson.Gson
import com.yandex.plus.core.data.configuration.SdkConfiguration
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import locale.LocaleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plusserver.PlusServer

@RunWith(RobolectricTestRunner::class)
class GraphQLSdkConfigurationRepositoryTest {

    private val server = PlusServer()

    @After
    fun tearDown() = server.close()

    private fun configuration(serviceName: String, url: String = server.url): SdkConfiguration? = runBlocking {
        val locale = object : LocaleProvider {
            override fun provideLocale(): Locale = Locale("ru")
        }
        GraphQLSdkConfigurationRepository(
            ApolloClient.builder().serverUrl(url).build(), Gson(), "42", serviceName, locale, Dispatchers.IO, Dispatchers.Default,
        ).getSdkConfiguration()
    }

    /** Text values become the configuration's fields: unparsable numbers and domain lists give none, booleans are "true" in any case. */
    @Test
    fun theServicesKeysBecomeItsFieldsAndWhatDoesNotParseStaysUnsetWhileAFailedRequestGivesNoConfiguration() {
        // Traced against the expected value: the URL is trimmed, and "12s" is not a number, so the
        // timeout keeps its default. "250" gives 250. The domain list is trimmed and its duplicate
        // collapses, leaving two entries. A bare "a.example" is not a list, so forbidden domains
        // stay unset. "TRUE" reads true and "yes" reads false.
        server.setSdkConfiguration("zapravki", mapOf(
            "plusHomeBaseUrl" to " https://plus.example/home ",
            "readyJsMessageTimeoutMillis" to "12s",
            "animationDurationMillis" to "250",
            "allowedDomains" to """[" a.example", "a.example", "b.example"]""",
            "forbiddenDomains" to "a.example",
            "isBadgeDiagnosticEnabled" to "TRUE",
            "isPanelDiagnosticEnabled" to "yes",
        ))
        assertEquals(
            SdkConfiguration(
                plusHomeBaseUrl = "https://plus.example/home",
                animationDuration = 250,
                allowedDomains = setOf("a.example", "b.example"),
                isPanelDiagnosticEnabled = false,
                isBadgeDiagnosticEnabled = true,
            ),
            configuration("zapravki"),
        )
        // Another service has none of these keys; a backend that cannot be reached gives no configuration at all.
        assertEquals(SdkConfiguration.default, configuration("other"))
        // The address is kept so that the repository can be pointed at it after the server has
        // stopped.
        val closed = server.url
        server.close()
        assertNull(configuration("zapravki", closed))
    }
}
