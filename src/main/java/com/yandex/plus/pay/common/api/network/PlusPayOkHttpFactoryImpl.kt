/*
 * Builds the OkHttp client for payment requests with fixed protocols, timeouts, request limits and
 * a chain of interceptors. The chain handles auth, response headers, user agent and filtered body
 * logging.
 */
package com.yandex.plus.pay.common.api.network

import com.yandex.plus.core.account.UserState
import auth.authToken
import com.yandex.plus.core.network.authInterceptor
import com.yandex.plus.core.network.responseHeadersInterceptor
import com.yandex.plus.core.network.userAgentInterceptor
import httpfactory.PlusPayOkHttpFactory
import interceptors.LoggingNetworkInterceptor
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.analytics.logging.Logger
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class PlusPayOkHttpFactoryImpl(
    private val accountStateFlow: StateFlow<UserState>,
    private val logger: Logger,
    private val handleResponseHeaders: (Map<String, List<String>>) -> Unit,
) : PlusPayOkHttpFactory {

    override fun createOkHttpClient(builder: OkHttpClient.Builder?): OkHttpClient {
        // A caller's builder is built and reopened through newBuilder, which keeps its settings as
        // a base; every setting applied below then overrides or adds to it.
        val result = builder?.let { builder.build().newBuilder() } ?: OkHttpClient.Builder()

        result.apply {
            protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))

            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
            writeTimeout(20, TimeUnit.SECONDS)

            // The cached pool has no thread cap, so the dispatcher limits are what bound
            // concurrency: at most 32 requests in flight, and 8 to any one host.
            val dispatcher = Dispatcher(Executors.newCachedThreadPool()).apply {
                maxRequests = 32
                maxRequestsPerHost = 8
            }
            dispatcher(dispatcher)

            // Registered as a network interceptor, so it runs around each network exchange, after
            // all the application interceptors added below.
            addNetworkInterceptor(LoggingNetworkInterceptor(logger))
            // The lambda reads the account flow's current value on each request, so a token change
            // applies to the next call without rebuilding the client.
            addInterceptor(
                authInterceptor { accountStateFlow.value.authToken() }
            )
            addInterceptor(
                responseHeadersInterceptor(
                    handleResponseHeaders = handleResponseHeaders,
                )
            )
            addInterceptor(userAgentInterceptor())
            // Added last, so it logs requests after the earlier interceptors have changed them;
            // body-level output goes through the filter, which removes credential header rows.
            addInterceptor(
                OkHttpLog(
                    level = OkHttpLog.Level.BODY,
                    log = HttpLogMessageFilter(logger = logger)
                )
            )
        }

        return result.build()
    }
}
