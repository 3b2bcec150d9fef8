/*
 * Carries one vehicle's details parsed from JSON by Gson, with the VIN and plate keys renamed to
 * Kotlin property names.
 */
package ru.elranor.android.sdk.navigator.data.network.carinfo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarInfoModel(
    @SerializedName("vin_code_id")
    val vinId: String,
    @SerializedName("vin_code_masked")
    val vinMask: String,
    @SerializedName("license_plate")
    val registrationNumber: String?,
    val title: String,
    val year: Int?,
    val engine: String,
    val color: String?,
    val model: String?
) : Serializable
