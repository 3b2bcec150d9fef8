package com.yandex.messaging.network.dto

import com.squareup.moshi.Json

/** Files of [sourceChatId] to be sent again in [destinationChatId]; the server answers with their ids there. */
class ShareFileParams(
    @Json(name = "file_ids") val fileIds: Array<String>,
    @Json(name = "source_chat_id") val sourceChatId: String,
    @Json(name = "destination_chat_id") val destinationChatId: String,
)

/** The ids of the shared files in the destination chat, in the order they were asked for. */
class ShareFilesResponse(@Json(name = "file_ids") val fileIds: Array<String>)
