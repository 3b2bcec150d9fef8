/*
 * Builds the offers analytics objects on first use from the config, an account provider and a
 * logger. The objects form a chain: offersTicketsAnalytics wraps offersAnalytics, which in turn
 * uses evgenOffersAnalytics. Reading either public property therefore builds everything it depends
 * on.
 */
package com.yandex.plus.pay.internal.di

import account.PlusPayAccount
import config.PlusPayConfig
import com.yandex.plus.core.analytics.logging.Logger
import offers.OffersAnalytics
import offers.OffersTicketsAnalytics
import unnamed.EvgenOffersAnalytics
import unnamed.PlatformParams

internal class PlusPayOffersAnalyticsModule(
    private val config: PlusPayConfig,
    private val userSettings: UserSettings,
    private val accountProvider: () -> PlusPayAccount,
    private val logger: Logger,
) {

    /**
     * Width takes the larger screen side and height the smaller, so the values do not depend on
     * orientation: a 1080x2340 portrait screen gives width "2340" and height "1080".
     */
    private val platformParams: PlatformParams by lazy {
        val displayMetrics = config.context.resources.displayMetrics
        PlatformParams(
            screenWidth = maxOf(displayMetrics.widthPixels, displayMetrics.heightPixels).toString(),
            screenHeight = minOf(displayMetrics.widthPixels, displayMetrics.heightPixels).toString(),
            screenDensity = displayMetrics.densityDpi.toString(),
        )
    }

    /**
     * The uid lambda calls accountProvider on each use, so it reports whichever account is current
     * at that moment rather than the one present at creation.
     */
    val offersAnalytics: OffersAnalytics by lazy {
        OffersAnalytics(
            plusSdkVersionUtils = config.pluspaySdkVersionUtils,
            platformSdkVersionUtils = config.platformSdkVersionUtils,
            logging = config.paymentLogging,
            evgenAnalytics = evgenOffersAnalytics,
            uidProvider = { accountProvider().getUid() },
            platformParamsProvider = config.platformParamsProvider,
            clientTypeProvider = config.clientTypeProvider,
        )
    }

    val offersTicketsAnalytics: OffersTicketsAnalytics by lazy {
        OffersTicketsAnalytics(this@PlusPayOffersAnalyticsModule.offersAnalytics)
    }

    /**
     * Because this delegate is lazy, it is only read when offersAnalytics is first built. By then
     * construction has finished, so declaring it after its user is harmless. Both Evgen wrappers
     * receive this module itself.
     */
    private val evgenOffersAnalytics: EvgenOffersAnalytics by lazy {
        EvgenOffersAnalytics(
            publicLogger = EvgenAccountProvider(this@PlusPayOffersAnalyticsModule),
            logger = EvgenEventLogger(),
            plusAnalyticsConfigProvider = EvgenConfigProvider(this@PlusPayOffersAnalyticsModule),
        )
    }
}
