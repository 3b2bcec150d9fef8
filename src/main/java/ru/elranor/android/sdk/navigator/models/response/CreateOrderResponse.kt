package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.models.data.Fuel
import java.io.Serializable

/** The server's answer to a new order: its id and the column, sum, litres and fuel it accepted. */
data class CreateOrderResponse(
    val id: String?,
    val columnId: Int?,
    val sum: Double?,
    val litre: Double?,
    val fuel: Fuel?,
) : Serializable
