/*
 * Wraps the car details that a search reply holds under its vehicle_info key.
 */
package ru.elranor.android.sdk.navigator.data.network.carinfo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchCarResponse(
    @SerializedName("vehicle_info")
    val carInfo: CarInfoModel
) : Serializable
