/*
 * Describes one past fuel order as a serializable value, adding a flag derived from its status.
 */
package ru.elranor.android.sdk.navigator.models.data

import android.text.TextUtils
import java.io.Serializable
import java.util.Date

/**
 * Only litre, sum and volume have defaults, all zero.
 */
data class History(
    val id: String?,
    val stationGps: Point?,
    val dateEnd: Date?,
    val stationName: String?,
    val litreCompleted: Double = 0.0,
    val sumPaidCompleted: Double = 0.0,
    val fuel: Fuel?,
    val columnId: Int?,
    val status: String?,
    val reason: String?,
    val fuelId: String?,
    val priceFuel: Double?,
    val stationId: String?,
    val orderType: String?,
    val orderVolume: Double = 0.0,
    val iconUrl: String?,
    val brandName: String?,
    val currencySymbol: String?,
    val orderKind: OrderKind?
) : Serializable {
    /**
     * True only for the exact, case-sensitive status "Completed"; a null status gives false.
     */
    val completed: Boolean get() = TextUtils.equals(status, "Completed")
}
