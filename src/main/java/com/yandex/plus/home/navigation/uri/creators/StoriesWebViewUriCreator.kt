/*
 * Builds story page addresses on top of BaseWebViewUriCreator. The story creator passes null or
 * false for the deeplink, channel, dark theme, place and source, which the home creator takes from
 * its caller. It sends the payment params JSON where the home creator sends its message, and
 * purchaseFeaturesEnabled where the home creator sends the host-purchase flag.
 */
package com.yandex.plus.home.navigation.uri.creators

import billing.GoogleBillingConfig
import geo.ProductInfoHolder
import metrica.PlusSdkConfig
import plusutils.PlusPurchaseState
import webviewpaddings.WebViewPaddings

/** The address of a story page: its url with the SDK's parameters and the story features, purchases only where enabled. */
internal class StoriesWebViewUriCreator(
    url: String,
    versionName: String,
    serviceName: String,
    localeProvider: PlusPurchaseState,
    metricaIdsProvider: PlusSdkConfig,
    geoInfoProvider: ProductInfoHolder,
    plusPaymentParamsJson: String?,
    val purchaseFeaturesEnabled: Boolean,
    diagnosticId: String,
    paddings: WebViewPaddings,
    googleBillingConfig: GoogleBillingConfig,
) : BaseWebViewUriCreator(
    url, null, versionName, serviceName, null, false, localeProvider, metricaIdsProvider, geoInfoProvider,
    plusPaymentParamsJson, null, purchaseFeaturesEnabled, null, diagnosticId, paddings, googleBillingConfig,
) {
    override fun getCreatorName(): String = "StoriesWebViewUriCreator"

    /**
     * Computed on each call by StoriesWebViewUriCreatorAvailableFeatures, which is given this
     * creator.
     */
    override fun getAvailableFeatures(): Set<String> = StoriesWebViewUriCreatorAvailableFeatures(this)()

    override fun getExcludedParameterNames(): List<String> = emptyList()
}

/** Makes the story pages' addresses; purchases are offered while [plusCardState][create] answers true. */
class StoriesWebViewUriCreatorFactory {
    /**
     * plusCardState is called once, here, and its answer fixes whether purchases are offered for
     * the whole life of the creator; a later change does not reach a creator already made.
     */
    internal fun create(
        url: String, widgetId: String?, versionName: String, serviceName: String, clientKey: String?,
        plusCardState: () -> Boolean, localeProvider: PlusPurchaseState, metricaIdsProvider: PlusSdkConfig,
        geoInfoProvider: ProductInfoHolder, plusPaymentParamsJson: String?, extraOptions: String?, tunnel: Boolean,
        trustToken: String?, diagnosticId: String, paddings: WebViewPaddings, googleBillingConfig: GoogleBillingConfig,
    ): BaseWebViewUriCreator = StoriesWebViewUriCreator(
        url, versionName, serviceName, localeProvider, metricaIdsProvider, geoInfoProvider, plusPaymentParamsJson,
        plusCardState(), diagnosticId, paddings, googleBillingConfig,
    )
}
