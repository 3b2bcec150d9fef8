/*
 * Runs a Retrofit call through CallExecutor, either once or under a RetryPolicy built from a
 * config obtained for that single execution. Under a retry config, each attempt the policy makes
 * hands CallExecutor a fresh or cloned call plus report info carrying that attempt's retry id and
 * number.
 */
package com.yandex.bank.sdk.network.retrofit

import callextensions.requestName

import reportinfo.CallReportInfo

import com.yandex.bank.core.utils.network.retryPolicy.RetryPolicy

import reporting.RetrofitCallReporter

import retrofit2.Call
import retrofit2.Response

import retry.RetryConfig

internal class RetryCallExecutor(
    private val callExecutor: CallExecutor,
    private val retrofitCallReporter: RetrofitCallReporter,
) {

    suspend fun <T> execute(
        call: Call<T>,
        retryConfigProvider: () -> RetryConfig?,
        onResponse: (Response<T>) -> Unit = {}
    ): Result<T> {
        // The provider is read once per execute, so the config is fixed for all attempts; null
        // selects single execution.
        val retryConfig = retryConfigProvider()
        return if (retryConfig != null) {
            // The policy is labelled with the call's request name and reports through the shared
            // reporter.
            val retryPolicy = RetryPolicy(
                executor = call.requestName(),
                retryConfig = retryConfig,
                reporter = retrofitCallReporter
            )
            // Kept as a var so each attempt copies the previous attempt's info, updates retry id,
            // config and attempt, then stores it back.
            var reportInfo = CallReportInfo(retryConfig = retryConfig)
            retryPolicy.execute(
                executor = { requestId, attempt ->
                    callExecutor.execute(
                        // A retrofit call can run only once, so later attempts use a clone.
                        call = if (call.isExecuted) call.clone() else call,
                        onResponse = onResponse,
                        callReportInfo = reportInfo.copy(
                            retryId = requestId,
                            retryConfig = retryConfig,
                            attempt = attempt
                        ).also { reportInfo = it },
                    )
                }
            )
        } else {
            // Without a retry config the call runs exactly once, and the caller's onResponse is
            // passed on.
            callExecutor.execute(
                call = call,
                onResponse = onResponse,
                callReportInfo = CallReportInfo(),
            )
        }
    }
}
