/*
 * Holds one status snapshot of a running order; every field is nullable and defaults to null.
 */
package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.models.data.IDramSettings
import ru.elranor.android.sdk.navigator.models.data.Order
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import java.io.Serializable

/** The state of a running order, from the status poll or the push socket. */
data class OrderPollingResponse(
    val data: StatusDataResponse? = null,
    val description: String? = null,
    val order: Order? = null,
    val volume: Double? = null,
    val volumeSum: Double? = null,
    val timestamp: Long? = null,
    val isUserCanceled: Boolean? = null,
    val trustPurchaseToken: String? = null,
    val retrySbpEnabled: Boolean? = null,
    val iDramSettings: IDramSettings? = null,
    val barcode: String? = null,
) : Serializable {

    /**
     * Falls back to StatusOrder.Unknown when data or its status is null, so callers can branch on
     * status without null checks.
     */
    val status: StatusOrder
        get() = data?.status ?: StatusOrder.Unknown
}
