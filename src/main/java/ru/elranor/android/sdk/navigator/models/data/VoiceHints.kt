/*
 * Wraps a string-to-string map that Gson reads from the JSON key notifications into hints.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VoiceHints(
    @SerializedName("notifications")
    val hints: Map<String, String>,
) : Serializable
