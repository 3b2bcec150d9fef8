package com.yandex.plus.home.navigation.uri.creators

import billing.GoogleBillingConfig
import geo.ProductInfoHolder
import metrica.PlusSdkConfig
import plusutils.PlusPurchaseState
import webviewpaddings.WebViewPaddings

/**
 * The address of the plus home page: the SDK's home [url] with the SDK's parameters, advertising the page messages
 * that the home presenter handles, and the purchase ones only where the host can pay.
 */
class HomeWebViewUriCreator(
    url: String,
    deeplink: String?,
    versionName: String,
    serviceName: String,
    serviceChannel: String?,
    darkTheme: Boolean,
    localeProvider: PlusPurchaseState,
    metricaIdsProvider: PlusSdkConfig,
    geoLocationProvider: ProductInfoHolder,
    message: String?,
    place: String?,
    private val hostPurchaseAvailable: Boolean,
    source: String?,
    logsSessionId: String,
    paddings: WebViewPaddings,
    googleBillingConfig: GoogleBillingConfig,
) : BaseWebViewUriCreator(
    url, deeplink, versionName, serviceName, serviceChannel, darkTheme, localeProvider, metricaIdsProvider,
    geoLocationProvider, message, place, hostPurchaseAvailable, source, logsSessionId, paddings, googleBillingConfig,
) {
    override fun getCreatorName(): String = "HomeWebViewUriCreator"

    override fun getAvailableFeatures(): Set<String> {
        val features = mutableSetOf("BROADCASTING", "UPD_TARGETS", "SERVICE_INFORMATION", "SMART_WEBVIEW")
        if (hostPurchaseAvailable) {
            features += listOf("NATIVE_PURCHASE", "INAPP_PURCHASE", "HOST_PURCHASE", "PAY_BUTTON_CONFIG")
        }
        return features
    }

    override fun getExcludedParameterNames(): List<String> = emptyList()
}
