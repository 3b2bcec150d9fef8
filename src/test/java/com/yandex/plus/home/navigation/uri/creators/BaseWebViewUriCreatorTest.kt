/*
 * Checks the query of the URI that BaseWebViewUriCreator builds, using an anonymous subclass with
 * fixed inputs that supplies the creator name, its feature list and the excluded parameter names.
 * The first test traces the full parameter set with a deeplink and paddings. The second checks
 * what is left out without them.
 */
package com.yandex.plus.home.navigation.uri.creators

import android.net.Uri
import billing.GoogleBillingConfig
import geo.ProductInfoHolder
import java.util.Locale
import metrica.PlusSdkConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plusutils.PlusPurchaseState
import webviewoptions.LastCreatedUri
import webviewpaddings.WebViewPaddings

@RunWith(RobolectricTestRunner::class)
class BaseWebViewUriCreatorTest {

    private fun creator(deeplink: String?, source: String?, paddings: WebViewPaddings) = object : BaseWebViewUriCreator(
        url = "https://plus.example/home?theme=OLD&available_features=OLD&keep=1",
        deeplink = deeplink,
        versionName = "5.0",
        serviceName = "stations",
        serviceChannel = null,
        darkTheme = true,
        localeProvider = object : PlusPurchaseState { override fun getLocale(): Locale = Locale("ru") },
        metricaIdsProvider = object : PlusSdkConfig {
            override fun getAppName() = null
            override fun getAppInstanceId() = null
            override fun getDeviceId() = null
        },
        geoLocationProvider = object : ProductInfoHolder { override fun getGeoLocation() = null },
        message = "hello",
        place = null,
        hostPurchaseAvailable = false,
        source = source,
        logsSessionId = "log-1",
        paddings = paddings,
        googleBillingConfig = GoogleBillingConfig("RU", true),
    ) {
        override fun getCreatorName() = "home"
        override fun getAvailableFeatures() = setOf("SMART_WEBVIEW", "NATIVE_PURCHASE")
        // Names listed here are dropped from the deeplink's own parameters, so get_secret=1 does
        // not reach the query.
        override fun getExcludedParameterNames() = listOf("secret")
    }

    @Test
    fun theHomeAddressCarriesTheSdksParametersAndTheDeeplinksOwn() {
        // A blank source sends no source parameter, as the expected map shows.
        val uri = creator(
            deeplink = "plus://home?get_place=top&get_theme=LIGHT&get_secret=1&get_extra=x",
            source = " ",
            paddings = WebViewPaddings(1, 2, 3, 4)
        ).createUri()

        // Repeated names are joined with commas, so each parameter compares as a single string.
        val params = uri.queryParameterNames.associateWith { uri.getQueryParameters(it).joinToString(",") }
        // Traced: theme and available_features in the base URL are replaced, with OLD becoming
        // DARK and the two features, while keep=1 survives. Paddings 1, 2, 3, 4 appear as sal,
        // sat, sar, sab. The deeplink's get_place and get_extra arrive as place and extra, while
        // get_theme=LIGHT leaves theme DARK. The null device id is sent as an empty mm_device_id.
        assertEquals(
            mapOf(
                "theme" to "DARK", "available_features" to "SMART_WEBVIEW,NATIVE_PURCHASE", "keep" to "1",
                "client_app_version" to "5.0", "client_id" to "stations", "service_name" to "stations", "lang" to "ru",
                "mm_device_id" to "", "plus_sdk_version" to "62.0.0", "sal" to "1", "sar" to "3", "sat" to "2", "sab" to "4",
                "mode" to "SDK", "platform" to "ANDROID", "log_id" to "log-1", "message" to "hello",
                "deeplink" to "plus://home?get_place=top&get_theme=LIGHT&get_secret=1&get_extra=x",
                "plus_sdk_is_native_payment_available" to "true", "plus_sdk_inapp_country_code" to "RU",
                "place" to "top", "extra" to "x",
            ),
            params
        )
        // The created URI is also recorded in LastCreatedUri.resultUrl.
        assertEquals(uri.toString(), LastCreatedUri.resultUrl)
    }

    @Test
    fun withoutPaddingsOrDeeplinkNoneAreSent() {
        val uri = creator(deeplink = null, source = "menu", paddings = WebViewPaddings.EMPTY).createUri()
        assertEquals(listOf(null, null, "menu", null), listOf("sal", "deeplink", "source", "place").map { uri.getQueryParameter(it) })
        assertEquals(Uri.parse("https://plus.example/home").host, uri.host)
    }
}
