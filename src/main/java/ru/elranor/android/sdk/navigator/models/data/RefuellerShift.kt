/*
 * Serializable shift models filled from JSON by Gson: a Session bundles SessionInfo, a station and
 * optional rating, balance and refueller contacts.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable
import java.util.Date
import com.google.gson.annotations.SerializedName as JsonName

object RefuellerShift  {
    /**
     * Gson fills sessionInfo from the JSON key "session".
     */
    data class Session(
        @JsonName("session")
        val sessionInfo: SessionInfo,
        val station: ru.elranor.android.sdk.navigator.models.data.Station,
        val rating: Double?,
        val balance: Double?,
        val refullers: List<Refueller.Contact>?
    ) : Serializable

    data class SessionInfo(
        val id: String,
        val datePeriodStart: Date,
        val datePeriodEnd: Date,
        val status: Status
    ): Serializable

    /**
     * Gson matches lowercase JSON values, so "pause" maps to Pause.
     */
    enum class Status {
        @JsonName("none") None,
        @JsonName("active") Active,
        @JsonName("pause") Pause,
        @JsonName("end") End
    }

    /**
     * Session.station uses the package-level Station type by its full name, not this one.
     */
    data class Station(
        val id: String,
        val address: String?,
        val name: String?,
        val lat: Double,
        val lon: Double
    ) : Serializable
}
