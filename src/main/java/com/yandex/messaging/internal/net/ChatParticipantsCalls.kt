/*
 * Turns the callback style of ApiCall into suspending functions: call builds an ApiCall for any
 * method and answer type, starts it through retrierFactory, and suspends until one of its handlers
 * resumes the continuation with a SuccessResponse or FailureResponse. The two public functions are
 * call with their method names.
 */
package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.ChatParticipantsData
import com.yandex.messaging.internal.entities.ChatParticipantsParams
import com.yandex.messaging.internal.entities.ChatParticipantsSearchParams
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Response as HttpResponse

/** A page of the chat's participants; a failure gives no data. */
suspend fun AuthorizedApiCalls.getChatParticipants(params: ChatParticipantsParams) =
    call("get_chat_participants", params, ChatParticipantsData::class.java)

/** The chat's participants whose names match the query; a failure gives no data. */
suspend fun AuthorizedApiCalls.searchParticipants(params: ChatParticipantsSearchParams) =
    call("search_chat_participants", params, ChatParticipantsData::class.java)

internal suspend fun <T> AuthorizedApiCalls.call(method: String, params: Any, type: Class<T>): ApiResponse<T> =
    suspendCancellableCoroutine { continuation ->
        val call = retrierFactory.create(object : ApiCall<T>() {
            override fun buildRequest() = apiCallFactory.request(method, params)

            override fun performRequest(response: HttpResponse) = execute(apiCallFactory, method, type, response)

            override fun handleResponse(response: T) = continuation.resume(SuccessResponse(response))

            override fun handleError(error: ApiError): Boolean {
                continuation.resume(FailureResponse(error))
                // Returning true means every error ends the call with a single resume and is never
                // retried.
                return true
            }
        })
        // Cancelling the coroutine sets the retrier's flag, which stops it before its next attempt
        // and skips handlers not yet run.
        continuation.invokeOnCancellation { call.cancel() }
    }
