/*
 * Holds one page of station feedback: a next flag and the list of messages. Nested types describe
 * rating tags and feedback settings. Every type is Serializable, so the whole page can be passed
 * on as one object.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable
import java.util.Date
import com.google.gson.annotations.SerializedName as JsonName

data class StationFeedback(
    val next: Boolean,
    val items: List<Message>
) : Serializable {
    data class Message (
        val message: String?,
        val fuel: String?,
        val date: Date?,
        val avatarUrl: String?,
        val userName: String?,
        val rate: Int?
    ) : Serializable

    data class Tag (
        val id: String,
        val title: String?,
        val rates: List<Int>?
    ) : Serializable

    data class Settings (
        @JsonName(value = "noRefuler") val noRefueller: Boolean?,
        val anonymous: Boolean?,
        val tags: List<Tag>?
    ) : Serializable
}
