/*
 * Holds a list of corporate vehicles from JSON, with snake_case keys mapped through
 * SerializedName; hasMore is nullable, so a missing flag is left as null.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CorpVehiclesInfo(
    val vehicles: List<Vehicle>,
    @SerializedName("has_more")
    val hasMore: Boolean?,
) : Serializable {

    data class Vehicle(
        @SerializedName("vehicle_id")
        val vehicleId: String,
        @SerializedName("license_plate")
        val licensePlate: String,
        val model: String,
    ) : Serializable
}
