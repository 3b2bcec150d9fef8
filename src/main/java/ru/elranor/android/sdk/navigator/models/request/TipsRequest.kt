/*
 * Describes a tip for an order: the amount, a payment token and the tip source, plus a recipient
 * contact that may be null.
 */
package ru.elranor.android.sdk.navigator.models.request

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.TipsSource

data class TipsRequest(
    val orderId: String,
    val amount: Double,
    val tipsRecipient: Refueller.Contact?,
    val paymentToken: String,
    val source: TipsSource
) : Serializable
