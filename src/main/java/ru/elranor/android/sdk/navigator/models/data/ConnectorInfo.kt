/*
 * Describes a charging connector as Gson reads it: a title, an optional icon, power and number, an
 * amount with its currency symbol, and a status with display colours. Both classes are
 * Serializable, and Columns also uses Status.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue

import java.io.Serializable

import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

data class ConnectorInfo(
    val iconUrl: String?,
    val title: String,
    val maxPower: String?,
    val number: String?,
    val amount: Double,
    val currencySymbol: String,
    val status: StatusDetails
) : Serializable {
    data class StatusDetails(
        val status: Status,
        val textColor: String,
        val bgColor: String
    ) : Serializable

    /**
     * Gson uses AdapterFactory for this enum rather than its built-in enum adapter.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class Status {
        /**
         * Unknown carries the EnumFallback marker, imported here as DefaultValue.
         */
        @DefaultValue
        @SerializedName("UNKNOWN")
        Unknown,

        @SerializedName("REMOVED")
        Removed,

        @SerializedName("PLANNED")
        Planned,

        @SerializedName("OUTOFORDER")
        OutOfOrder,

        @SerializedName("INOPERATIVE")
        Inoperative,

        @SerializedName("BLOCKED")
        Blocked,

        @SerializedName("AVAILABLE")
        Available,

        @SerializedName("CONNECTED")
        Connected,

        @SerializedName("RESERVED")
        Reserved,

        @SerializedName("CHARGING")
        Charging
    }
}
