/*
 * Builds the global parameters for payment UI analytics. create substitutes "no_value" for a
 * missing session id, passport uid or experiment field, then hands fixed values and lambdas to the
 * private constructor. The session, app version, service and SDK strings are captured once, while
 * getGlobalParams calls every provider lambda anew, so log session, uid, experiments and
 * subscription state reflect their values at the moment of each call.
 */
package com.yandex.plus.pay.ui.core.internal.analytics.evgen

import experiments.Experiments
import unnamed.PayUIEvgenAnalyticsGlobalParams
import unnamed.PayUIEvgenAnalyticsGlobalParamsProvider
import unnamed.PayUIEvgenSubscriptionState

/**
 * Only create builds instances, so the uid and experiment lambdas here already map missing values
 * to "no_value"; the log session and subscription state providers are passed through unchanged.
 */
class PayUIEvgenAnalyticsGlobalParamsProviderImpl private constructor(
    private val sessionId: String,
    private val clientAppVersion: String,
    private val serviceName: String,
    private val sdkVersion: String,
    private val logSessionIdProvider: () -> String,
    private val passportUidProvider: () -> String,
    private val experimentIdProvider: () -> String,
    private val experimentVariantProvider: () -> String,
    private val subscriptionStateProvider: () -> PayUIEvgenSubscriptionState,
) : PayUIEvgenAnalyticsGlobalParamsProvider {

    /**
     * The experiment lambdas each call getExperiments separately, so one call of this method
     * queries it twice, once for id and once for variant.
     */
    override fun getGlobalParams(): PayUIEvgenAnalyticsGlobalParams = PayUIEvgenAnalyticsGlobalParams(
        sessionUuid = sessionId,
        clientAppVersion = clientAppVersion,
        sdkVersion = sdkVersion,
        serviceName = serviceName,
        subscriptionState = subscriptionStateProvider(),
        logSessionUuid = logSessionIdProvider(),
        passportUid = passportUidProvider(),
        experimentId = experimentIdProvider(),
        experimentVariant = experimentVariantProvider(),
    )

    companion object {
        fun create(
            sessionUuid: String?,
            clientAppVersion: String,
            serviceName: String,
            sdkVersion: String,
            getLogSessionId: () -> String,
            getPassportUid: () -> String?,
            getExperiments: () -> Experiments?,
            getSubscriptionState: () -> PayUIEvgenSubscriptionState,
        ): PayUIEvgenAnalyticsGlobalParamsProvider {
            val safeSessionId = sessionUuid ?: "no_value"
            // A null, empty or whitespace-only uid becomes "no_value"; for example "  " yields
            // "no_value", while "123" passes through.
            val safePassportUid: () -> String = {
                getPassportUid().takeIf { it.isNullOrBlank().not() } ?: "no_value"
            }
            val safeExperimentId = { getExperiments()?.experimentId ?: "no_value" }
            val safeExperimentVariant = { getExperiments()?.experimentVariant ?: "no_value" }

            return PayUIEvgenAnalyticsGlobalParamsProviderImpl(
                sessionId = safeSessionId,
                clientAppVersion = clientAppVersion,
                serviceName = serviceName,
                sdkVersion = sdkVersion,
                logSessionIdProvider = getLogSessionId,
                passportUidProvider = safePassportUid,
                experimentIdProvider = safeExperimentId,
                experimentVariantProvider = safeExperimentVariant,
                subscriptionStateProvider = getSubscriptionState,
            )
        }
    }
}
