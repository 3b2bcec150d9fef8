package com.yandex.bank.sdk.network.retrofit

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retry.RetryConfig
import kotlin.coroutines.Continuation
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

/**
 * Lets the server's APIs answer with a Result through [ResultCallAdapter]: an error code, a missing body or a lost
 * connection arrive as a failure instead of an exception. A call that did not reach the server is asked at most twice
 * more, 0.5 s and then 1 s later.
 */
internal class ResultCallAdapterFactory(private val retryCallExecutor: RetryCallExecutor) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != Result::class.java) return null
        val valueType = getParameterUpperBound(0, resultType as ParameterizedType)
        return ResultCallAdapter(valueType, retryCallExecutor, { NETWORK_RETRY }, isRetryEnabled = true, overrideRetryConfig = null)
    }

    private companion object {
        /** Only a request that never left (no host, no route, no connection) is asked again: one that was sent may have been done. */
        val NETWORK_RETRY = RetryConfig(maxAttempts = 3, baseDelayMs = 500, factor = 2.0) {
            it is ConnectException || it is UnknownHostException || it is NoRouteToHostException
        }
    }
}

/**
 * Makes the server's APIs on [retrofit]. A suspend function that answers a Result hands it back boxed when it answers
 * after suspending, but Kotlin reads a Result answered at once (the response came before the call suspended) unboxed:
 * such an answer is unboxed here, so both arrive as the Result that was answered.
 */
internal class ResultRetrofit(private val retrofit: Retrofit) {

    fun <T> create(service: Class<T>): T {
        val api = retrofit.create(service)
        return service.cast(Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            val answer = try {
                method.invoke(api, *args.orEmpty())
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
            if (answer is Result<*> && args?.lastOrNull() is Continuation<*>) UNBOX.invoke(answer) else answer
        })
    }

    private companion object {
        val UNBOX: Method = Result::class.java.getMethod("unbox-impl")
    }
}
