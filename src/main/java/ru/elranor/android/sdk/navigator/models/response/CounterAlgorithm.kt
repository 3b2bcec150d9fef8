package ru.elranor.android.sdk.navigator.models.response

import serialization.JsonValue

import annotations.Marker

/**
 * Wire names differ from constant names: Disabled serializes as lowercase "disable".
 */
enum class CounterAlgorithm {
    @JsonValue("Fuel") Fuel,
    @Marker @JsonValue("disable") Disabled
}
