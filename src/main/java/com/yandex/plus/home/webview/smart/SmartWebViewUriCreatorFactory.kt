/*
 * create returns an anonymous BaseWebViewUriCreator whose overrides capture create's arguments.
 * The base receives most values through its constructor. The overridden addExtraParameters then
 * appends what the base does not take: the host's optional parameters, the service version, the
 * SDK version and the SDK flags.
 */
package com.yandex.plus.home.webview.smart

import billing.GoogleBillingConfig
import com.yandex.plus.home.navigation.uri.creators.BaseWebViewUriCreator
import geo.ProductInfoHolder
import metrica.PlusSdkConfig
import plusutils.PlusPurchaseState
import uricreator.WebViewUriCreator
import webviewpaddings.WebViewPaddings

/** Makes the address of a smart page: its url with the SDK's parameters, the host's optional ones and the SDK's version and flags. */
class SmartWebViewUriCreatorFactory {
    /**
     * serviceVersion, optionalParams, sdkVersion and sdkFlagsJson are not passed to the base
     * constructor; the only place they are used is addExtraParameters below.
     */
    fun create(
        url: String, deeplink: String?, serviceName: String, serviceVersion: String?, appVersion: String, darkTheme: Boolean,
        geoLocation: ProductInfoHolder, metricaIdentifiers: PlusSdkConfig, localeProvider: PlusPurchaseState,
        message: String?, place: String?, optionalParams: Map<String, String>, isPaymentAvailable: Boolean,
        sdkVersion: String, sdkFlagsJson: String?, paddings: WebViewPaddings, googleBillingConfig: GoogleBillingConfig,
    ): WebViewUriCreator = object : BaseWebViewUriCreator(
        url, deeplink, appVersion, serviceName, null, darkTheme, localeProvider, metricaIdentifiers, geoLocation,
        message, place, isPaymentAvailable, null, "", paddings, googleBillingConfig,
    ) {
        override fun getCreatorName() = "SmartWebViewUriCreator"

        override fun getAvailableFeatures() = setOf("BROADCASTING", "SERVICE_INFORMATION")

        override fun getExcludedParameterNames() = emptyList<String>()

        override fun addExtraParameters(
            parameters: MutableMap<String, MutableCollection<String>>,
            duplicatedUriParams: MutableMap<String, MutableCollection<String>>?,
        ) {
            // The base's parameters go in first, then the optional ones in the map's order, then
            // the SDK's. For example, optionalParams {"a" to "1"}, serviceVersion null and
            // sdkFlagsJson "{}" give putParameter calls for a, sdk_version and sdk_flags, and no
            // call for service_version.
            super.addExtraParameters(parameters, duplicatedUriParams)
            optionalParams.forEach { (key, value) -> putParameter(parameters, key, value, duplicatedUriParams) }
            serviceVersion?.let { putParameter(parameters, "service_version", it, duplicatedUriParams) }
            putParameter(parameters, "sdk_version", sdkVersion, duplicatedUriParams)
            sdkFlagsJson?.let { putParameter(parameters, "sdk_flags", it, duplicatedUriParams) }
        }
    }
}
