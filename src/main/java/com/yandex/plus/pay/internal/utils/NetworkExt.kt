/*
 * Turns a network response into its value or, on failure, reports a diagnostic event for the error
 * kind and then throws the matching PlusPay exception. Api and Unauthorized errors share one
 * diagnostic report, while Connection and Unknown are reported separately but become the same
 * exception type.
 */
package com.yandex.plus.pay.internal.utils

import com.yandex.plus.home.common.network.NetworkResponse
import com.yandex.plus.pay.api.exception.PlusPayApiException
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.exception.PlusPayParseException
import com.yandex.plus.pay.api.exception.PlusPaySslException
import com.yandex.plus.pay.api.exception.PlusPayUnauthorizedException
import com.yandex.plus.pay.internal.analytics.PayReporter
import network.NetworkError
import unnamed.Outline

/**
 * Returns the wrapped value on success; every failure branch ends in a throw, so this never
 * returns without a value.
 */
internal fun <T> NetworkResponse<T>.unwrapResponse(reporter: PayReporter): T {
    return when (this) {
        is NetworkResponse.Success -> value
        is NetworkResponse.Failure -> {
            // Copied into a local so that smart casts apply in both when blocks below.
            val error = error

            // Report the failure before turning it into an exception
            when (error) {
                is NetworkError.Api,
                is NetworkError.Unauthorized -> reporter.getDiagnostic().reportApiError()
                is NetworkError.Parse -> reporter.getDiagnostic().reportParseError()
                is NetworkError.Ssl -> {
                    val diagnostic = reporter.getDiagnostic()
                    val map = LinkedHashMap<String, Any>()
                    Outline.trackEvent(diagnostic, map, "_meta", "Error.Api.Network.SSL", map)
                }
                is NetworkError.Connection -> {
                    val diagnostic = reporter.getDiagnostic()
                    val map = LinkedHashMap<String, Any>()
                    Outline.trackEvent(diagnostic, map, "_meta", "Error.Api.Network.Connection", map)
                }
                is NetworkError.Unknown -> {
                    val diagnostic = reporter.getDiagnostic()
                    val map = LinkedHashMap<String, Any>()
                    Outline.trackEvent(diagnostic, map, "_meta", "Error.Api.Network.Unknown", map)
                }
            }

            // Used as an expression, this when must cover every error kind, so a new NetworkError
            // subtype needs a branch here and in the reporting block above.
            throw when (error) {
                is NetworkError.Api -> PlusPayApiException(error)
                is NetworkError.Unauthorized -> PlusPayUnauthorizedException(error)
                is NetworkError.Parse -> PlusPayParseException(error)
                is NetworkError.Ssl -> PlusPaySslException(error)
                is NetworkError.Connection,
                is NetworkError.Unknown -> PlusPayNetworkException(error)
            }
        }
    }
}
