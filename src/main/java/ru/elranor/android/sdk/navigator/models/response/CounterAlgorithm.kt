/*
 * Gson maps the JSON strings "Fuel" and "disable" to the constants Fuel and Disabled.
 */
package ru.elranor.android.sdk.navigator.models.response

import com.google.gson.annotations.SerializedName as JsonValue

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as Marker

enum class CounterAlgorithm {
    @JsonValue("Fuel") Fuel,
    @Marker @JsonValue("disable") Disabled
}
