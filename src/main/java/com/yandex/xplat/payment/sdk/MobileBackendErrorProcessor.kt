/*
 * Adapts mobile backend failures for NetworkService. It parses error bodies into
 * MobileBackendApiError, tags other errors with the mobile_backend trigger and chooses a retry
 * strategy. On an expired-token error it calls the supplied callback and retries once only if that
 * callback resolves to true. Every other error kind gets noRetry.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.decodeJson
import com.yandex.xplat.common.resolve

class MobileBackendErrorProcessor(val retryOnAuthorizationExpired: () -> Promise<Boolean>) : ErrorProcessor {
    /**
     * Returns null for every body, so this method never takes an error from a body.
     */
    override fun extractError(body: JsonItem): NetworkServiceError? {
        return null
    }

    override fun handleErrorAndDecideRetryingStrategy(e: NetworkServiceError): Promise<NetworkServiceRetryingStrategy> {
        if (e.kind == ExternalErrorKind.authorization_expired_token) {
            return retryOnAuthorizationExpired().then {
                if (it) NetworkServiceRetryingStrategy.retryOnce else NetworkServiceRetryingStrategy.noRetry
            }
        }
        return resolve<NetworkServiceRetryingStrategy>(NetworkServiceRetryingStrategy.noRetry)
    }

    override fun parseError(errorBody: JsonItem, statusCode: Int): NetworkServiceError? {
        val errorResponseJson = decodeJson(errorBody, MobileBackendErrorResponseFromJsonItem)
        // An error body that cannot be decoded yields null rather than an error object. One
        // example is a body without status, code or req_id.
        if (errorResponseJson.isError()) {
            return null
        }
        return MobileBackendApiError(errorResponseJson.getValue())
    }

    /**
     * Backend API errors pass through untouched, while any other error is given the mobile_backend
     * trigger through withTrigger.
     */
    override fun wrapError(error: NetworkServiceError): NetworkServiceError {
        if (error is MobileBackendApiError) {
            return error
        }
        return error.withTrigger(ExternalErrorTrigger.mobile_backend)
    }
}
