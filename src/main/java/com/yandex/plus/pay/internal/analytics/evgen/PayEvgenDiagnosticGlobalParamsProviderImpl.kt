/*
 * Builds the global parameter set for diagnostic events, in the same way as the analytics provider
 * but without subscription state. Clients use create, whose wrappers replace a null clientId, null
 * experiments, or a null or blank uid with "no_value". After that, the stored fields and suppliers
 * are all non-null.
 */
package com.yandex.plus.pay.internal.analytics.evgen

import experiments.PayExperiments
import unnamed.PayEvgenDiagnosticGlobalParams
import unnamed.PayEvgenDiagnosticGlobalParamsProvider

internal class PayEvgenDiagnosticGlobalParamsProviderImpl private constructor(
    private val clientId: String,
    private val clientAppVersion: String,
    private val serviceName: String,
    private val sdkVersion: String,
    private val getLogSessionId: () -> String,
    private val getTestIds: () -> String,
    private val getFlags: () -> String,
    private val getPassportUid: () -> String,
) : PayEvgenDiagnosticGlobalParamsProvider {
    /**
     * Evaluates the suppliers on every call, in the argument order shown: test ids, flags, uid,
     * then log session id. The four string fields stay as set at creation.
     */
    override fun getGlobalParams(): PayEvgenDiagnosticGlobalParams {
        return PayEvgenDiagnosticGlobalParams(
            clientId = clientId,
            clientAppVersion = clientAppVersion,
            serviceName = serviceName,
            sdkVersion = sdkVersion,
            testIds = getTestIds(),
            flags = getFlags(),
            passportUid = getPassportUid(),
            logSessionId = getLogSessionId(),
        )
    }

    /**
     * getExperiments runs once inside getTestIds and again inside getFlags. If its source changes
     * between the two calls, one params object can carry test ids and flags from different
     * experiment states.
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
        ): PayEvgenDiagnosticGlobalParamsProvider = PayEvgenDiagnosticGlobalParamsProviderImpl(
            clientId = clientId ?: "no_value",
            clientAppVersion = clientAppVersion,
            serviceName = serviceName,
            sdkVersion = sdkVersion,
            getTestIds = { getExperiments()?.testIds ?: "no_value" },
            getFlags = { getExperiments()?.flags ?: "no_value" },
            getLogSessionId = getLogSessionId,
            getPassportUid = { getPassportUid()?.takeIf { it.isNotBlank() } ?: "no_value" },
        )
    }
}
