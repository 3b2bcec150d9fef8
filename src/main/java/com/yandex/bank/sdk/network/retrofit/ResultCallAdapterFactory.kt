package com.yandex.bank.sdk.network.retrofit

import com.yandex.bank.sdk.network.toResult
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import kotlin.coroutines.Continuation
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

/**
 * Lets the server's APIs answer with a Result: an error code, a missing body or a lost connection
 * arrive as a failure instead of an exception.
 */
internal object ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != Result::class.java) return null
        val valueType = getParameterUpperBound(0, resultType as ParameterizedType)
        return object : CallAdapter<Any, Call<Result<Any>>> {
            override fun responseType(): Type = valueType
            override fun adapt(call: Call<Any>): Call<Result<Any>> = ResultCall(call)
        }
    }

    private class ResultCall<T : Any>(private val call: Call<T>) : Call<Result<T>> {

        override fun enqueue(callback: Callback<Result<T>>) = call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) =
                callback.onResponse(this@ResultCall, Response.success(response.toResult()))

            override fun onFailure(call: Call<T>, t: Throwable) =
                callback.onResponse(this@ResultCall, Response.success(Result.failure(t)))
        })

        override fun execute(): Response<Result<T>> = Response.success(runCatching { call.execute() }.fold({ it.toResult() }, { Result.failure(it) }))
        override fun clone(): Call<Result<T>> = ResultCall(call.clone())
        override fun isExecuted() = call.isExecuted
        override fun cancel() = call.cancel()
        override fun isCanceled() = call.isCanceled
        override fun request(): Request = call.request()
        override fun timeout(): Timeout = call.timeout()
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
