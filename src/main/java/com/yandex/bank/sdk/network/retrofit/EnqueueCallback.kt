/*
 * Maps each outcome of an enqueued Retrofit call onto CallExecutor's handlers and resumes the
 * waiting coroutine with the Result they return. Transport failures go to handleFailure, with
 * Moshi errors wrapped in BankParsingException. A 204, or a successful response with a non-null
 * body, goes to handleSuccess. Every other response goes to handleFailure with an exception built
 * from the status code, reason phrase, error body and header trace id.
 */
package com.yandex.bank.sdk.network.retrofit

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.yandex.bank.core.utils.dto.ErrorResponseDtoJsonAdapter
import com.yandex.bank.core.utils.ext.EmptyResponseBodyException
import com.yandex.bank.core.utils.ext.ErrorResponse
import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.core.utils.network.BankParsingException
import reportinfo.CallReportInfo
import request.RequestContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class EnqueueCallback<T>(
    private val callExecutor: CallExecutor,
    private val onResponse: (Response<T>) -> Unit,
    private val continuation: Continuation<Result<T>>,
    private val callReportInfo: CallReportInfo
) : Callback<T> {

    override fun onFailure(call: Call<T>, throwable: Throwable) {
        // This trace id comes from requestTraceIdHolder and is read before handleFailure removes
        // the entry.
        val traceId = call.request().tag(RequestContext::class.java)?.id
            ?.let { callExecutor.requestTraceIdHolder[RequestContext(it)] }
            ?.traceId

        val exception = when (throwable) {
            is JsonDataException,
            is JsonEncodingException -> BankParsingException(throwable, traceId)
            else -> throwable
        }
        continuation.resume(
            callExecutor.handleFailure(
                call = call,
                throwable = exception,
                callReportInfo = callReportInfo
            )
        )
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // The header is read before the caller's hook runs, and is attached to every error built
        // below.
        val headerTraceId = response.headers()["x-yatraceid"]
        // The caller's hook sees the raw response before any branching, whatever the status.
        onResponse(response)
        val body = response.body()
        val errorBody = response.errorBody()

        when {
            // Checked first because a 204 has no body; without this branch it would become
            // EmptyResponseBodyException. Unit stands in for the body.
            response.code() == 204 -> continuation.resume(
                callExecutor.handleSuccess(call = call, response = Unit, callReportInfo = callReportInfo)
            )

            response.isSuccessful && body != null -> continuation.resume(
                callExecutor.handleSuccess(call = call, response = body, callReportInfo = callReportInfo)
            )

            else -> {
                val exception: Exception = when {
                    // Covers a 2xx other than 204 whose body is null, for example a 200 with an
                    // empty body.
                    response.isSuccessful && body == null -> EmptyResponseBodyException()
                    // A failed response without an error body keeps only the status code and
                    // reason phrase.
                    errorBody == null -> {
                        ErrorResponseException(
                            ErrorResponse(
                                code = response.code(),
                                message = response.message()
                            ),
                            traceId = headerTraceId
                        )
                    }

                    else -> try {
                        // string() consumes the error body, so it can be read only once. A JSON
                        // null makes fromJson return null and the !! throw, which the catch turns
                        // into the fallback below. Example: a 400 whose body message is "" falls
                        // back to the reason phrase.
                        val dto = ErrorResponseDtoJsonAdapter(callExecutor.moshi)
                            .fromJson(errorBody.string())!!
                        // The body's message wins. The HTTP reason phrase is used only when the
                        // body's message is missing or blank.
                        ErrorResponseException(
                            ErrorResponse(
                                code = response.code(),
                                message = dto.message
                                    ?.ifBlank { null }
                                    ?: response.message()
                            ),
                            traceId = headerTraceId
                        )
                    } catch (ignored: Exception) {
                        // Any parse failure still yields an ErrorResponseException with the status
                        // code, reason phrase and header trace id.
                        ErrorResponseException(
                            ErrorResponse(
                                code = response.code(),
                                message = response.message()
                            ),
                            traceId = headerTraceId
                        )
                    }
                }
                continuation.resume(
                    callExecutor.handleFailure(
                        call = call,
                        throwable = exception,
                        callReportInfo = callReportInfo
                    )
                )
            }
        }
    }
}
