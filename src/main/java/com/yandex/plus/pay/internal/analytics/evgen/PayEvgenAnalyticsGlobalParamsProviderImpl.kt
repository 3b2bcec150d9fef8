/*
 * Builds the global parameter set attached to analytics events from four values fixed at creation
 * and five values read through lambdas. Callers go through create, which accepts nullable inputs
 * and wraps them so that every string field falls back to "no_value". The private constructor
 * therefore stores only non-null values and suppliers.
 */
package com.yandex.plus.pay.internal.analytics.evgen

import experiments.PayExperiments
import unnamed.PayEvgenAnalyticsGlobalParams
import unnamed.PayEvgenAnalyticsGlobalParamsProvider
import unnamed.PayEvgenSubscriptionState

internal class PayEvgenAnalyticsGlobalParamsProviderImpl private constructor(
    private val clientId: String,
    private val clientAppVersion: String,
    private val serviceName: String,
    private val sdkVersion: String,
    private val getLogSessionId: () -> String,
    private val getPassportUid: () -> String,
    private val getTestIds: () -> String,
    private val getFlags: () -> String,
    private val getSubscriptionState: () -> PayEvgenSubscriptionState
) : PayEvgenAnalyticsGlobalParamsProvider {
    /**
     * Calls each supplier again on every invocation, so the log session, uid, experiments and
     * subscription state reflect the moment the params are built. The first four fields never
     * change after create.
     */
    override fun getGlobalParams(): PayEvgenAnalyticsGlobalParams = PayEvgenAnalyticsGlobalParams(
        clientId = clientId,
        clientAppVersion = clientAppVersion,
        serviceName = serviceName,
        sdkVersion = sdkVersion,
        logSessionId = getLogSessionId(),
        passportUid = getPassportUid(),
        testIds = getTestIds(),
        flags = getFlags(),
        subscriptionState = getSubscriptionState(),
    )

    /**
     * The constructor is private, so this is the only way to get an instance and the "no_value"
     * fallbacks always apply. A uid of "   " fails isNotBlank and becomes "no_value".
     * getExperiments is called separately for testIds and for flags, so a single getGlobalParams
     * call invokes it twice.
     */
    companion object {
        /**
         * @param getPassportUid may return null or a blank value
         * @param getExperiments may return null
         */
        fun create(
            clientId: String?,
            clientAppVersion: String,
            serviceName: String,
            sdkVersion: String,
            getLogSessionId: () -> String,
            getPassportUid: () -> String?,
            getExperiments: () -> PayExperiments?,
            getSubscriptionState: () -> PayEvgenSubscriptionState,
        ): PayEvgenAnalyticsGlobalParamsProvider = PayEvgenAnalyticsGlobalParamsProviderImpl(
            clientId = clientId ?: "no_value",
            clientAppVersion = clientAppVersion,
            serviceName = serviceName,
            sdkVersion = sdkVersion,
            getTestIds = { getExperiments()?.testIds ?: "no_value" },
            getFlags = { getExperiments()?.flags ?: "no_value" },
            getLogSessionId = getLogSessionId,
            getPassportUid = { getPassportUid()?.takeIf { it.isNotBlank() } ?: "no_value" },
            getSubscriptionState = getSubscriptionState,
        )
    }
}
