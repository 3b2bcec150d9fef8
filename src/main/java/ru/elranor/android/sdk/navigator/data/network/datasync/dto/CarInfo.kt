package ru.elranor.android.sdk.navigator.data.network.datasync.dto

import java.io.Serializable

/**
 * recordId and title are always present; every other field may be null.
 */
data class CarInfo(
    val recordId: String,
    val color: String?,
    val year: Int?,
    val engine: String?,
    val model: String?,
    val title: String,
    val number: String?,
    val autoRuVehicleId: String?
): Serializable
