/*
 * Holds a parsed url preview reply: page metadata plus optional nested preview, chat, message or
 * user objects.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable and defaults to null, so a reply carrying any subset of keys still
 * parses.
 */
@JsonClass(generateAdapter = true)
class GetUrlPreviewResponse(
    @Json(name = "image")
    val imageUrl: String? = null,
    @Json(name = "description")
    val description: String? = null,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "url")
    val url: String? = null,
    @Json(name = "width")
    val width: Int? = null,
    @Json(name = "height")
    val height: Int? = null,
    @Json(name = "preview")
    val preview: UrlPreviewDto? = null,
    @Json(name = "chat")
    val chat: UrlPreviewChatDto? = null,
    @Json(name = "message")
    val message: UrlPreviewMessageDto? = null,
    @Json(name = "user")
    val user: UrlPreviewUserDto? = null,
) {
    /**
     * Shared instance with every field null, standing for a reply that carries no preview data.
     */
    companion object {
        /**
         * Exposes the getter to Java as a static method on the class.
         */
        @JvmStatic
        val noResponse = GetUrlPreviewResponse()
    }
}
