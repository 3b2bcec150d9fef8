/*
 * Turns a Retrofit call into a suspended Result. execute logs an attempt-start event, enqueues the
 * call with an EnqueueCallback and suspends until that callback resumes it through handleSuccess
 * or handleFailure. Both handlers report the attempt result to analytics, report fail data or an
 * RTM error, and wrap the value in Result. Each handler calls removeCall as its last step, so the
 * trace id stored for the request's RequestContext is read before it is dropped from
 * requestTraceIdHolder. handleSuccess also copies that trace id into the fail data of the known
 * status-response types.
 */
package com.yandex.bank.sdk.network.retrofit

import calls.CallReporter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.OldDataWithStatusResponse
import com.yandex.bank.core.utils.dto.OldTwoFactorAuthResponse
import com.yandex.bank.core.utils.dto.RequestStatus
import com.yandex.bank.core.utils.dto.SecondAuthorizationResponse
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.sdk.network.okhttp.interceptors.RequestTraceIdHolder
import reportinfo.CallReportInfo
import request.RequestContext
import retrofit2.Call
import retrofit2.Response
import rtm.RtmError
import util.ViewCreator
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.LinkedHashMap
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.coroutines.suspendCoroutine

internal class CallExecutor(
    val requestTraceIdHolder: RequestTraceIdHolder,
    val moshi: Moshi,
    private val callReporter: CallReporter
) {

    internal fun <T> handleFailure(
        call: Call<T>,
        throwable: Throwable,
        callReportInfo: CallReportInfo
    ): Result<T> {
        // The key comes from the request's RequestContext tag id; a request without that tag gives
        // a null key here. The trace id for reporting is read from callReporter.traceIds, a
        // separate store from requestTraceIdHolder.
        val requestContext = call.request().tag(RequestContext::class.java)?.id?.let { RequestContext(it) }
        val traceId = callReporter.traceIds[requestContext]?.traceId
        val retryId = callReportInfo.retryId
        // Only 4xx and 5xx responses are reported as HTTP errors
        val rtmError = when {
            // Integer division picks the status class: 404 / 100 = 4 gives HttpError, but 302 /
            // 100 = 3 fails this branch and becomes a NetworkError below, because an
            // ErrorResponseException is not a Moshi exception.
            throwable is ErrorResponseException && throwable.errorResponse.code / 100 in 4..5 -> RtmError.HttpError(
                throwable.errorResponse.code,
                throwable.errorResponse.message,
                traceId,
                retryId,
                ViewCreator.requestUrl(call)
            )

            // Branch order matters because SSLPeerUnverifiedException extends SSLException, which
            // extends IOException; checking IOException first would label pinning and SSL failures
            // as connection errors.
            throwable !is JsonDataException && throwable !is JsonEncodingException -> RtmError.NetworkError(
                throwable,
                ViewCreator.requestUrl(call),
                "Exception in createNetworkLayerException() in SdkRtmErrorFactory",
                when (throwable) {
                    is SSLPeerUnverifiedException -> "Certificate pinning failure"
                    is SSLException -> "SSL Failure"
                    is IOException -> "Connection Errors"
                    else -> "Unknown Exception"
                },
                traceId,
                retryId,
                throwable.message
            )

            else -> RtmError.ParsingError(throwable, ViewCreator.requestUrl(call), traceId, retryId)
        }
        // Only SocketTimeoutException counts as TIMEOUT. The retry-decision argument is null when
        // no retry config or condition is set.
        callReporter.analyticsReporter.reportTechApiCallAttemptResult(
            retryId,
            ViewCreator.requestUrl(call),
            callReportInfo.attempt,
            if (throwable is SocketTimeoutException) {
                AppAnalyticsReporter.TechApiCallAttemptResultResult.TIMEOUT
            } else {
                AppAnalyticsReporter.TechApiCallAttemptResultResult.ERROR
            },
            callReportInfo.retryConfig?.retryCondition?.shouldRetry(throwable),
            throwable.message,
            traceId
        )
        ViewCreator.rtmReporter.report(rtmError)
        // Runs after the trace id reads above, which need the stored entry.
        removeCall(call)
        // The same throwable is returned, so callers see the exception built by EnqueueCallback,
        // not the RtmError.
        return Result.failure(throwable)
    }

    /**
     * response is Any? because a 204 arrives as Unit rather than a value of T.
     */
    internal fun <T> handleSuccess(
        call: Call<T>,
        response: Any?,
        callReportInfo: CallReportInfo
    ): Result<T> {
        val requestContext = call.request().tag(RequestContext::class.java)?.id?.let { RequestContext(it) }
        val reporterTraceId = callReporter.traceIds[requestContext]?.traceId
        val url = ViewCreator.requestUrl(call)
        // There is no else branch: a response of another type, or one whose status is not a
        // failure, reports no fail data.
        when {
            response is TwoFactorAuthResponse<*> && response.status == RequestStatus.FAIL ->
                callReporter.reportFailData(response.failData, url, reporterTraceId)

            response is DataWithStatusResponse<*> && response.status == DataWithStatusResponse.Status.FAIL ->
                callReporter.reportFailData(response.failData, url, reporterTraceId)

            response is OldDataWithStatusResponse<*> && response.status == OldDataWithStatusResponse.Status.FAILED ->
                callReporter.reportOldFailData(response.failData, url, reporterTraceId)

            response is OldTwoFactorAuthResponse<*> && response.status == RequestStatus.FAIL ->
                callReporter.reportOldFailData(response.failData, url, reporterTraceId)
        }
        // The attempt is reported as OK even when the body carries a failure status, since the
        // HTTP exchange itself succeeded.
        callReporter.analyticsReporter.reportTechApiCallAttemptResult(
            callReportInfo.retryId,
            ViewCreator.requestUrl(call),
            callReportInfo.attempt,
            AppAnalyticsReporter.TechApiCallAttemptResultResult.OK,
            traceId = reporterTraceId
        )

        // The trace id of the request is attached to the fail data of the response
        val traceId = requestTraceIdHolder[requestContext]?.traceId
        // A null failData stays null. SecondAuthorizationResponse gets the trace id but no fail
        // report above. Unit from a 204 and unknown types pass through unchanged before the
        // unchecked cast to T.
        @Suppress("UNCHECKED_CAST")
        val result = when (response) {
            is TwoFactorAuthResponse<*> -> response.copy(failData = response.failData?.copy(traceId = traceId))
            is DataWithStatusResponse<*> -> response.copy(failData = response.failData?.copy(traceId = traceId))
            is OldDataWithStatusResponse<*> -> response.copy(failData = response.failData?.copy(traceId = traceId))
            is OldTwoFactorAuthResponse<*> -> response.copy(failData = response.failData?.copy(traceId = traceId))
            is SecondAuthorizationResponse -> response.copy(failData = response.failData?.copy(traceId = traceId))
            else -> response
        } as T
        removeCall(call)
        return Result.success(result)
    }

    /**
     * Drops the stored trace id for this request. Both handlers call it last, so the reads that
     * need the entry come first.
     */
    fun <T> removeCall(call: Call<T>) {
        requestTraceIdHolder.remove(call.request().tag(RequestContext::class.java)?.id?.let { RequestContext(it) })
    }

    /**
     * suspendCoroutine is not cancellable, so the suspension ends only when EnqueueCallback
     * resumes the continuation.
     */
    suspend fun <T> execute(
        call: Call<T>,
        onResponse: (Response<T>) -> Unit = {},
        callReportInfo: CallReportInfo
    ): Result<T> {
        return suspendCoroutine { c ->
            val url = ViewCreator.requestUrl(call)
            val retryId = callReportInfo.retryId
            // Insertion order fixes the event parameters as retry_id, url, attempt; retry_id is
            // left out when it is null.
            val params = LinkedHashMap<String, Any>(3)
            if (retryId != null) {
                params["retry_id"] = retryId
            }
            params["url"] = url
            params["attempt"] = callReportInfo.attempt
            callReporter.analyticsReporter.eventReporter.reportEvent("tech.api_call.attempt.start", params)
            // enqueue returns at once; the result comes on Retrofit's callback thread.
            call.enqueue(
                EnqueueCallback(
                    callExecutor = this,
                    onResponse = onResponse,
                    continuation = c,
                    callReportInfo = callReportInfo
                )
            )
        }
    }
}
