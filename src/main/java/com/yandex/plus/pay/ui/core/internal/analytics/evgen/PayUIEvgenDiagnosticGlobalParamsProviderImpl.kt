/*
 * Builds the global parameters for payment UI diagnostic events, matching the analytics provider
 * but without subscription state. create replaces a null session id, a blank or missing passport
 * uid and missing experiment fields with "no_value". Session, app version, service and SDK values
 * are fixed at creation; the remaining providers run on every getGlobalParams call.
 */
package com.yandex.plus.pay.ui.core.internal.analytics.evgen

import experiments.Experiments
import unnamed.PayUIEvgenDiagnosticGlobalParams
import unnamed.PayUIEvgenDiagnosticGlobalParamsProvider

/**
 * Constructed only through create, which wraps the uid and experiment providers; the log session
 * provider is stored as given.
 */
class PayUIEvgenDiagnosticGlobalParamsProviderImpl private constructor(
    private val sessionId: String,
    private val clientAppVersion: String,
    private val serviceName: String,
    private val sdkVersion: String,
    private val logSessionIdProvider: () -> String,
    private val passportUidProvider: () -> String,
    private val experimentIdProvider: () -> String,
    private val experimentVariantProvider: () -> String,
) : PayUIEvgenDiagnosticGlobalParamsProvider {

    /**
     * Each call yields a fresh params object; an exception thrown by any provider lambda
     * propagates from here.
     */
    override fun getGlobalParams(): PayUIEvgenDiagnosticGlobalParams = PayUIEvgenDiagnosticGlobalParams(
        sessionUuid = sessionId,
        clientAppVersion = clientAppVersion,
        sdkVersion = sdkVersion,
        serviceName = serviceName,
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
        ): PayUIEvgenDiagnosticGlobalParamsProvider {
            val safeSessionId = sessionUuid ?: "no_value"
            val safePassportUid: () -> String = {
                getPassportUid().takeIf { it.isNullOrBlank().not() } ?: "no_value"
            }
            // When getExperiments returns null or a null field, the result is "no_value"; it is
            // invoked afresh inside each lambda.
            val safeExperimentId = { getExperiments()?.experimentId ?: "no_value" }
            val safeExperimentVariant = { getExperiments()?.experimentVariant ?: "no_value" }

            return PayUIEvgenDiagnosticGlobalParamsProviderImpl(
                sessionId = safeSessionId,
                clientAppVersion = clientAppVersion,
                serviceName = serviceName,
                sdkVersion = sdkVersion,
                logSessionIdProvider = getLogSessionId,
                passportUidProvider = safePassportUid,
                experimentIdProvider = safeExperimentId,
                experimentVariantProvider = safeExperimentVariant,
            )
        }
    }
}
