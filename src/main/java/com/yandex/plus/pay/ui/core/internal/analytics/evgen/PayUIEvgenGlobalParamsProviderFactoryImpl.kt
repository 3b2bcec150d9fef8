/*
 * Supplies the global parameters attached to diagnostic and analytics events. Both create methods
 * pass the same fixed strings. Their lambdas read experiments, account state and subscription
 * status only when invoked, so each event sees current values rather than those from construction
 * time. A missing client id, test id or puid becomes "no_value". Only the analytics provider adds
 * a subscription state and the locale source.
 */
package com.yandex.plus.pay.ui.core.internal.analytics.evgen

import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.account.puidOf
import com.yandex.plus.core.user.SubscriptionStatus
import experiments.ExperimentsFlags
import globalparams.PayUIEvgenAnalyticsGlobalParamsProvider
import globalparams.PayUIEvgenDiagnosticGlobalParamsProvider
import globalparams.PayUIEvgenGlobalParamsProviderFactory
import kotlinx.coroutines.flow.StateFlow
import locale.PlusPurchaseState
import unnamed.PayUIEvgenSubscriptionState

public class PayUIEvgenGlobalParamsProviderFactoryImpl(
    public val clientId: String?,
    public val clientAppVersion: String,
    public val sdkVersion: String,
    public val serviceName: String,
    public val getLogSessionId: () -> String,
    public val getExperiments: () -> ExperimentsFlags?,
    public val accountStateFlow: StateFlow<UserState>,
    public val getSubscriptionStatus: () -> SubscriptionStatus,
    public val localeProvider: PlusPurchaseState
) : PayUIEvgenGlobalParamsProviderFactory {

    override fun createDiagnosticGlobalParamsProvider() = PayUIEvgenDiagnosticGlobalParamsProvider(
        clientId = clientId ?: "no_value",
        platformVersion = clientAppVersion,
        platformSdkVersion = sdkVersion,
        serviceName = serviceName,
        logSessionIdProvider = getLogSessionId,
        testIdProvider = { getExperiments()?.testIds ?: "no_value" },
        triggeredTestIdProvider = { getExperiments()?.triggeredTestIds ?: "no_value" },
        puidProvider = { getPuid() }
    )

    override fun createAnalyticsGlobalParamsProvider() = PayUIEvgenAnalyticsGlobalParamsProvider(
        clientId = clientId ?: "no_value",
        platformVersion = clientAppVersion,
        platformSdkVersion = sdkVersion,
        serviceName = serviceName,
        logSessionIdProvider = getLogSessionId,
        testIdProvider = { getExperiments()?.testIds ?: "no_value" },
        triggeredTestIdProvider = { getExperiments()?.triggeredTestIds ?: "no_value" },
        puidProvider = { getPuid() },
        subscriptionStatusProvider = {
            val subscriptionStatus = getSubscriptionStatus()
            when {
                // The logged-out check runs first, so a logged-out user reports NotLoggedIn even
                // if the status says SUBSCRIPTION_PLUS. Any status other than the two named ones
                // maps to Unknown.
                !accountStateFlow.value.isLoggedIn() -> PayUIEvgenSubscriptionState.NotLoggedIn
                subscriptionStatus == SubscriptionStatus.NO_SUBSCRIPTION -> PayUIEvgenSubscriptionState.NoSubscription
                subscriptionStatus == SubscriptionStatus.SUBSCRIPTION_PLUS -> PayUIEvgenSubscriptionState.Active
                else -> PayUIEvgenSubscriptionState.Unknown
            }
        },
        localeProvider = localeProvider
    )

    /**
     * Null and blank puids both collapse to "no_value": a puid of "  " yields "no_value", while
     * "123" passes through unchanged.
     */
    private fun getPuid(): String = puidOf(accountStateFlow.value).takeUnless { it.isNullOrBlank() } ?: "no_value"
}
