package ru.elranor.android.sdk.navigator.models.response

import json.JsonName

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
