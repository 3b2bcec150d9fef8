package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.ChatSettingsParams
import com.yandex.messaging.internal.entities.GetChatSettingsParams
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Response as HttpResponse

/**
 * The settings of [chatId] (its version and what members may do) as the server's
 * get_chat_settings gives them, asked for on [context]; a failure carries the server's error.
 */
suspend fun AuthorizedApiCalls.getChatSettings(chatId: String?, context: CoroutineContext): ApiResponse<ChatSettingsParams> =
    withContext(context) {
        if (chatId == null) return@withContext ApiResponse.failure(400, "no chat")
        suspendCancellableCoroutine { continuation ->
            val call = retrierFactory.create(object : ApiCall<ChatSettingsParams>() {
                override fun buildRequest(): Request.RequestBuilder =
                    apiCallFactory.request("get_chat_settings", GetChatSettingsParams(chatId))

                override fun performRequest(response: HttpResponse): ApiResponse<ChatSettingsParams> =
                    execute(apiCallFactory, "get_chat_settings", ChatSettingsParams::class.java, response)

                override fun handleResponse(response: ChatSettingsParams) =
                    continuation.resume(SuccessResponse(response))

                override fun handleError(error: ApiError): Boolean {
                    continuation.resume(ApiResponse.failure(error.code, error.message))
                    return true
                }
            })
            continuation.invokeOnCancellation { call.cancel() }
        }
    }

/** The server's answer to an update of a chat's settings: its status code and, on success, the settings it keeps now. */
class ChatSettingsUpdate(val code: Int, val settings: ChatSettingsParams?)

/**
 * Sends the chat's new member rights with the version they were read at (update_chat_settings), on [context]; the
 * answer carries the server's status: 200 with the settings it keeps, 422 when the version is no longer the chat's.
 */
suspend fun AuthorizedApiCalls.updateChatSettings(params: ChatSettingsParams, context: CoroutineContext): ApiResponse<ChatSettingsUpdate> =
    withContext(context) {
        suspendCancellableCoroutine { continuation ->
            val call = retrierFactory.create(object : ApiCall<ChatSettingsParams>() {
                override fun buildRequest(): Request.RequestBuilder = apiCallFactory.request("update_chat_settings", params)

                override fun performRequest(response: HttpResponse): ApiResponse<ChatSettingsParams> =
                    execute(apiCallFactory, "update_chat_settings", ChatSettingsParams::class.java, response)

                override fun handleResponse(response: ChatSettingsParams) =
                    continuation.resume(SuccessResponse(ChatSettingsUpdate(200, response)))

                override fun handleError(error: ApiError): Boolean {
                    continuation.resume(SuccessResponse(ChatSettingsUpdate(error.code, null)))
                    return true
                }
            })
            continuation.invokeOnCancellation { call.cancel() }
        }
    }
