/*
 * Units in which fuel is measured, each mapped to a Gson JSON name; Gson uses AdapterFactory for
 * this enum.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue
import com.google.gson.annotations.SerializedName as JsonName
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

@JsonAdapter(AdapterFactory::class)
enum class FuelVolumeUnit {
    /**
     * Litre alone carries the EnumFallback marker.
     */
    @DefaultEnumValue @JsonName("litre") Litre,
    @JsonName("cubic_metre") CubicMetre,
    @JsonName("kilowatt_hour") KilowattHour,
}
