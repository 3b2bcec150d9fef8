/*
 * A Retrofit CallAdapter that wraps each call in ResultCall. It supplies a retry-config provider
 * that is evaluated each time it is invoked.
 */
package com.yandex.bank.sdk.network.retrofit

import com.yandex.bank.sdk.rconfig.configs.toRetryConfig
import retrofit2.Call
import retrofit2.CallAdapter
import retry.RetryConfig
import java.lang.reflect.Type

internal class ResultCallAdapter(
    private val valueType: Type,
    private val retryCallExecutor: RetryCallExecutor,
    private val retryConfigProvider: () -> RetryConfig,
    private val isRetryEnabled: Boolean,
    private val overrideRetryConfig: RetryConfig?
) : CallAdapter<Type, Call<Result<Type>>> {
    /**
     * Retrofit converts the body to the inner value type, not to the Result wrapper.
     */
    override fun responseType(): Type {
        return valueType
    }

    @Suppress("UNCHECKED_CAST")
    override fun adapt(call: Call<Type>): Call<Result<Type>> {
        // Order of choice: retries disabled gives null, then the override config, then the config
        // converted from retryConfigProvider. The conversion runs again on every invocation.
        val newRetryConfigProvider = {
            when {
                isRetryEnabled.not() -> null
                overrideRetryConfig != null -> overrideRetryConfig
                else -> toRetryConfig(retryConfigProvider)
            }
        }
        // The cast bridges ResultCall's Result type to the adapter's declared Call type.
        return ResultCall(
            originalCall = call,
            retryCallExecutor = retryCallExecutor,
            retryConfigProvider = newRetryConfigProvider
        ) as Call<Result<Type>>
    }
}
