/*
 * Request body that adds files, given by location, to one chat; Moshi writes chatId under the key
 * chat_id.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddFilesParams(
    @Json(name = "chat_id")
    val chatId: String,
    @Json(name = "files")
    val files: List<AddFilesParam>
)
