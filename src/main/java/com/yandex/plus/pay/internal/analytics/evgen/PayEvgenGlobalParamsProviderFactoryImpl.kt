/*
 * Builds the two global-parameter providers for diagnostic and analytics logging. Fixed client
 * values are passed once, while changing values (session id, experiment ids, account puid,
 * subscription state, Metrica device id, location, locales) are wrapped in lambdas so each is read
 * when the provider invokes it. Missing strings are replaced by a "no_value" marker, and a blank
 * puid is first turned into null so it gets the same marker. Subscription state is derived from
 * the current account flow value together with the subscription status getter.
 */
package com.yandex.plus.pay.internal.analytics.evgen

import com.yandex.plus.core.account.UserState
import android.os.Build
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.evgen.PayEvgenSubscriptionState
import experiments.ExperimentsFlags
import globalparams.AnalyticsGlobalParamsProvider
import globalparams.DiagnosticGlobalParamsProvider
import globalparams.GlobalParamsProviderFactory
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import location.DeviceLocation
import logger.AnalyticsLogger
import logger.DiagnosticLogger
import metrica.MetricaIdsProvider
import puid.toPuid

internal class PayEvgenGlobalParamsProviderFactoryImpl(
    private val clientId: String?,
    private val clientAppVersion: String,
    private val serviceName: String,
    private val getLogSessionId: () -> String,
    private val testInfoProvider: () -> ExperimentsFlags?,
    private val accountStateFlow: StateFlow<UserState>,
    private val getSubscriptionStatus: () -> SubscriptionStatus,
    private val metricaIdsProvider: MetricaIdsProvider,
    private val brandType: PlusSdkBrandType,
    private val deviceLocationProvider: () -> DeviceLocation?,
    private val getDeviceLocale: () -> Locale,
    private val getDevicePreferredLocale: () -> Locale,
) : GlobalParamsProviderFactory {

    /**
     * Sent as clientSdkVersion by both providers, so the two report the same SDK version.
     */
    private val sdkVersion: String = "62.0.0"

    /**
     * The enum names are lowercased, and locales are reduced to their language code, e.g.
     * Locale("en", "US") gives "en". A null location passes through Kotlin's nullable toString and
     * becomes "null", not "no_value".
     */
    override fun createDiagnosticGlobalParamsProvider(): DiagnosticLogger = DiagnosticGlobalParamsProvider(
        clientId = clientId.normalize(),
        clientAppVersion = clientAppVersion,
        clientAppId = serviceName,
        clientSdkVersion = sdkVersion,
        sessionIdProvider = getLogSessionId,
        testsProvider = { testInfoProvider()?.testIds.normalize() },
        triggeredTestsProvider = { testInfoProvider()?.triggeredTestIds.normalize() },
        puidProvider = { accountStateFlow.value.resolvePuid().normalize() },
        metricaIdsProvider = { metricaIdsProvider.metricaDeviceId().normalize() },
        metricaOsVersionProvider = { Build.VERSION.RELEASE },
        brandTypeProvider = { brandType.name.lowercase() },
        subscriptionStatusProvider = { getSubscriptionState().name.lowercase() },
        deviceLocationProvider = { deviceLocationProvider().toString() },
        deviceLocaleProvider = { getDeviceLocale().language },
        devicePreferredLocaleProvider = { getDevicePreferredLocale().language },
    )

    /**
     * The puid is passed here as yandexUidProvider, and the subscription state stays an enum
     * rather than a lowercased string.
     */
    override fun createAnalyticsGlobalParamsProvider(): AnalyticsLogger = AnalyticsGlobalParamsProvider(
        clientId = clientId.normalize(),
        clientAppVersion = clientAppVersion,
        clientAppId = serviceName,
        clientSdkVersion = sdkVersion,
        sessionIdProvider = getLogSessionId,
        yandexUidProvider = { accountStateFlow.value.resolvePuid().normalize() },
        testsProvider = { testInfoProvider()?.testIds.normalize() },
        triggeredTestsProvider = { testInfoProvider()?.triggeredTestIds.normalize() },
        subscriptionStateProvider = { getSubscriptionState() }
    )

    private fun getSubscriptionState(): PayEvgenSubscriptionState {
        // The status is fetched on every call, even when the user is logged out and the result
        // goes unused.
        val subscriptionStatus = getSubscriptionStatus()
        return when {
            // Login is checked first, so a logged-out account whose status reads SUBSCRIPTION_PLUS
            // still maps to NotLoggedIn.
            !accountStateFlow.value.isLoggedIn() -> PayEvgenSubscriptionState.NotLoggedIn
            subscriptionStatus == SubscriptionStatus.NO_SUBSCRIPTION -> PayEvgenSubscriptionState.NoSubscription
            // Any status other than these two maps to Unknown.
            subscriptionStatus == SubscriptionStatus.SUBSCRIPTION_PLUS -> PayEvgenSubscriptionState.Active
            else -> PayEvgenSubscriptionState.Unknown
        }
    }

    // A blank puid counts as missing.
    private fun UserState.resolvePuid(): String? = toPuid()?.takeIf { it.isNotBlank() }

    /**
     * Only null is replaced. Non-null values, blank ones included, pass through unchanged.
     */
    private fun String?.normalize(): String = this ?: "no_value"
}
