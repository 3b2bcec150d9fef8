package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import java.io.Serializable

/** The user's active order that the server keeps, read back when a session is restored. */
data class OrderRestoreResponse(
    val orderId: String,
    val status: StatusOrder?,
    val columnId: Int?,
    val sum: Double?,
    val litre: Double?,
    val fuel: Fuel?,
    val station: StationInfo?,
) : Serializable
