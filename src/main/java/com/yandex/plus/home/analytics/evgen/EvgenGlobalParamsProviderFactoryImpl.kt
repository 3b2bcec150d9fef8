/*
 * Builds the analytics and diagnostic evgen global-parameter providers. Each provider gets fixed
 * strings plus function references, so user, experiment and subscription values are read on every
 * call instead of being captured once. Account state comes from the flow's current value and
 * subscription details come from the SDK data supplier. Missing identifiers become "no_value".
 */
package com.yandex.plus.home.analytics.evgen

import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.data.common.Subscription
import com.yandex.plus.core.user.SubscriptionStatus
import evgenparams.EvgenGlobalParamsProviderFactory
import evgenparams.PlusAnalyticsGlobalParamsProvider
import evgenparams.PlusDiagnosticGlobalParamsProvider
import experiments.ExperimentsManager
import kotlinx.coroutines.flow.StateFlow
import sdkdata.SdkData

class EvgenGlobalParamsProviderFactoryImpl(
    private val appId: String?,
    private val clientAppVersion: String,
    private val serviceName: String,
    private val brandTypeProvider: () -> BrandType,
    private val getLogSessionId: () -> String,
    private val experimentsLazy: Lazy<ExperimentsManager>,
    private val accountStateFlow: StateFlow<UserState>,
    private val getSdkData: () -> SdkData?,
    private val getAdditionalParams: () -> Map<String, Any>,
    private val clientIdProvider: () -> String?,
    private val uuidProvider: () -> String?,
    private val deviceIdProvider: () -> String?,
    private val platform: String?,
    private val osVersion: String,
) : EvgenGlobalParamsProviderFactory {

    /**
     * Each call builds a fresh provider. A null appId becomes "no_value", and the user getters
     * stay bound to this instance.
     */
    override fun createAnalyticsGlobalParamsProvider(): EvgenAnalyticsGlobalParamsProvider =
        PlusAnalyticsGlobalParamsProvider(
            appId ?: "no_value",
            clientAppVersion,
            sdkVersion,
            serviceName,
            getLogSessionId,
            this::getTestIds,
            this::getTriggeredTestIds,
            this::getPuid,
            this::getPlusState,
            this::getBalance,
            getAdditionalParams
        )

    /**
     * Client id and uuid are wrapped so that a null becomes "no_value". The device id supplier is
     * passed through unchanged and may still yield null.
     */
    override fun createDiagnosticGlobalParamsProvider(): EvgenDiagnosticGlobalParamsProvider =
        PlusDiagnosticGlobalParamsProvider(
            appId ?: "no_value",
            clientAppVersion,
            sdkVersion,
            serviceName,
            brandTypeProvider,
            getLogSessionId,
            this::getTestIds,
            this::getTriggeredTestIds,
            this::getPuid,
            this::getUserStatusType,
            { clientIdProvider.invoke() ?: "no_value" },
            { uuidProvider.invoke() ?: "no_value" },
            deviceIdProvider,
            platform,
            osVersion
        )

    private val sdkVersion = "62.0.0"

    private fun getPuid(): String {
        // A null or blank puid, such as "  ", is reported as "no_value".
        return accountStateFlow.value.puidOrNull().takeUnless { it.isNullOrBlank() } ?: "no_value"
    }

    /**
     * Both test-id getters create the experiments manager on first use and return "no_value" when
     * it has no current test ids.
     */
    private fun getTestIds(): String {
        return experimentsLazy.value.currentTestIds()?.testIds ?: "no_value"
    }

    private fun getTriggeredTestIds(): String {
        return experimentsLazy.value.currentTestIds()?.triggeredTestIds ?: "no_value"
    }

    private fun getPlusState(): EvgenPlusState {
        // Authorization is checked first, so a logged-out user is NotLoggedIn whatever the SDK
        // data says.
        if (!accountStateFlow.value.isAuthorized()) {
            return EvgenPlusState.NotLoggedIn
        }
        val sdkData = getSdkData.invoke() ?: return EvgenPlusState.Unknown
        // Any status other than NO_SUBSCRIPTION, UNKNOWN or null counts as Active.
        return when (sdkData.data?.status) {
            SubscriptionStatus.NO_SUBSCRIPTION -> EvgenPlusState.NoPlus
            SubscriptionStatus.UNKNOWN, null -> EvgenPlusState.Unknown
            else -> EvgenPlusState.Active
        }
    }

    private fun getBalance(): Double {
        // Missing SDK data, data or balance reports a balance of 0.0.
        return getSdkData.invoke()?.data?.balance?.amount ?: 0.0
    }

    private fun getUserStatusType(): UserStatusType {
        if (!accountStateFlow.value.isAuthorized()) {
            return UserStatusType.Unauthorized
        }
        // Uses the same order as getPlusState: unauthorized is checked first, then missing data or
        // a missing subscription gives Unknown.
        val status = getSdkData.invoke()?.data?.subscription ?: return UserStatusType.Unknown
        return when (status) {
            Subscription.NO_PLUS -> UserStatusType.WithoutPlus
            Subscription.FROZEN -> UserStatusType.Frozen
            Subscription.PLUS -> UserStatusType.WithPlus
            Subscription.NOT_AUTHORIZED, Subscription.UNKNOWN -> UserStatusType.Unknown
        }
    }
}
