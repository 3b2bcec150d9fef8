/*
 * Lists connector states read from JSON. Each constant is bound to its upper-case wire string by
 * Gson's SerializedName, imported here under the alias JsonName.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue
import com.google.gson.annotations.SerializedName as JsonName
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

@JsonAdapter(AdapterFactory::class)
enum class ConnectorStatus {
    @JsonName(value = "UNKNOWN")
    @DefaultEnumValue
    Unknown,

    @JsonName(value = "REMOVED")
    Removed,

    @JsonName(value = "PLANNED")
    Planned,

    @JsonName(value = "OUTOFORDER")
    Outoforder,

    @JsonName(value = "INOPERATIVE")
    Inoperative,

    @JsonName(value = "BLOCKED")
    Blocked,

    @JsonName(value = "AVAILABLE")
    Available,

    @JsonName(value = "CONNECTED")
    Connected,

    @JsonName(value = "RESERVED")
    Reserved,

    @JsonName(value = "CHARGING")
    Charging
}
