/*
 * Map payload holding station and city points; both lists are nullable and default to null in the
 * constructor.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.CityPoint
import ru.elranor.android.sdk.navigator.models.data.StationPoint

import com.google.gson.annotations.SerializedName

data class MapResponse(
    val stations: List<StationPoint>? = null,
    @SerializedName("citys")
    val cities: List<CityPoint>? = null,
) : Serializable
