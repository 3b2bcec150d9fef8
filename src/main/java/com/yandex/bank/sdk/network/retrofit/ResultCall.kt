/*
 * Wraps a Retrofit call so that enqueue runs it through RetryCallExecutor on a coroutine. The
 * outcome is always delivered as a successful Response, with any error kept inside the Result
 * value.
 */
package com.yandex.bank.sdk.network.retrofit

import calls.DelegatingCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retry.RetryConfig

internal class ResultCall<T>(
    private val originalCall: Call<T>,
    private val retryCallExecutor: RetryCallExecutor,
    private val retryConfigProvider: () -> RetryConfig?
) : DelegatingCall<T, Result<T>>(originalCall) {
    /**
     * Each instance owns its scope, so cancel stops only this call's pending coroutine before the
     * delegate is cancelled.
     */
    private val scope = CoroutineScope(context = Dispatchers.Default)

    override fun cancel() {
        scope.cancel()
        super.cancel()
    }

    /**
     * Clones the underlying call but shares the executor and config provider; the new instance
     * gets a fresh scope.
     */
    override fun clone(): ResultCall<T> {
        return ResultCall(
            originalCall = originalCall.clone(),
            retryCallExecutor = retryCallExecutor,
            retryConfigProvider = retryConfigProvider
        )
    }

    override fun enqueue(callback: Callback<Result<T>>) {
        scope.launch {
            val value = retryCallExecutor.execute(
                call = originalCall,
                retryConfigProvider = retryConfigProvider
            )
            // Response.success is used even for failures, so callers must read errors from the
            // Result.
            callback.onResponse(
                this@ResultCall,
                Response.success(value)
            )
        }
    }
}
