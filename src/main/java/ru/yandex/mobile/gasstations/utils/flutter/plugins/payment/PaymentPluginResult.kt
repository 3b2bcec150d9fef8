/*
 * Holds the outcome of a payment step as a Java-serializable value. It pairs a status with
 * optional order, offer, error text, billing order id and 3-DS flag.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins.payment

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder

/**
 * Only status is required; the other fields default to null and may each be absent.
 */
data class PaymentPluginResult(
    val status: Status,
    val order: FuelingOrder? = null,
    val offer: Offer? = null,
    val errorDescription: String? = null,
    val billingOrderId: String? = null,
    val isThreeDSCheckingRequested: Boolean? = null,
) : Serializable {
    /**
     * Gson writes and reads each constant by the lowercase name in its annotation, not by the
     * Kotlin constant name.
     */
    enum class Status {
        @com.google.gson.annotations.SerializedName("success") Success,
        @com.google.gson.annotations.SerializedName("failure") Failure,
        @com.google.gson.annotations.SerializedName("cancel") Cancel
    }
}
