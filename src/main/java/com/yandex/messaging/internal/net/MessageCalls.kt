package com.yandex.messaging.internal.net

import com.squareup.moshi.Json
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.GetUrlPreviewRequestParam
import com.yandex.messaging.internal.entities.GetUrlPreviewResponse
import com.yandex.messaging.network.dto.ShareFileParams
import com.yandex.messaging.network.dto.ShareFilesResponse
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/** A message of a chat that a call acts on, by its timestamp there. */
class MessageActionParams(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "timestamp") val timestamp: Long,
    @Json(name = "starred") val starred: Boolean? = null,
)

private fun ServerMessageRef.params(starred: Boolean? = null) = MessageActionParams(chatId, timestamp, starred)

/** Deletes the message for everyone; the server lets only its author or a chat admin do it. */
suspend fun AuthorizedApiCalls.deleteMessage(ref: ServerMessageRef) = call("delete_message", ref.params(), ChatData::class.java)

/** Makes the message the chat's pinned one. */
suspend fun AuthorizedApiCalls.pinMessage(ref: ServerMessageRef) = call("pin_message", ref.params(), ChatData::class.java)

/** The message is no longer the chat's pinned one. */
suspend fun AuthorizedApiCalls.unpinMessage(ref: ServerMessageRef) = call("unpin_message", ref.params(), ChatData::class.java)

/** Stars the message for the user, or takes their star away. */
suspend fun AuthorizedApiCalls.setMessageStarred(ref: ServerMessageRef, starred: Boolean) =
    call("set_message_starred", ref.params(starred), ChatData::class.java)

/** The preview of a link, asked for on [context]; a failure gives none. */
suspend fun AuthorizedApiCalls.getUrlPreview(param: GetUrlPreviewRequestParam, context: CoroutineContext): Result<GetUrlPreviewResponse> =
    withContext(context) {
        val response = call("get_url_preview", param, GetUrlPreviewResponse::class.java)
        response.value()?.let { Result.success(it) } ?: Result.failure(IllegalStateException(response.error?.message))
    }

/** Shares files of one chat into another, where the server keeps copies of them under new ids. */
suspend fun AuthorizedApiCalls.shareFiles(params: ShareFileParams) = call("share_files", params, ShareFilesResponse::class.java)
