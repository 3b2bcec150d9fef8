/*
 * Status of a column; Gson maps each constant to and from the JSON string of identical spelling.
 */
package ru.elranor.android.sdk.navigator.models.response

import com.google.gson.annotations.SerializedName as JsonName

enum class ColumnStatus {
    @JsonName("Free")
    Free,

    @JsonName("Fueling")
    Fueling,

    @JsonName("Completed")
    Completed,

    @JsonName("Unavailable")
    Unavailable,

    @JsonName("Unknown")
    Unknown
}
