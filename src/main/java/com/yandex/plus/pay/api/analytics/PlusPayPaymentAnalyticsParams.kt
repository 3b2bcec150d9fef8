/*
 * Carries where a payment started and what it paid with as a parcelable value, so it can pass
 * between Android components. It is filled through a builder whose fields start null and whose
 * extras start empty.
 */
package com.yandex.plus.pay.api.analytics

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Where a payment was started from, reported with every payment event. */
@Parcelize
public data class PlusPayPaymentAnalyticsParams(
    val clientPlace: String?,
    val targetPlace: String?,
    val section: String?,
    val paymentMethod: String?,
    val orderId: String?,
    val sessionId: String?,
    val extras: Map<String, String>,
) : Parcelable {

    /**
     * Both log forms are the data class's generated toString, so they list every field, extras
     * included.
     */
    public fun toLogString(): String = toString()

    public fun logDescription(): String = toString()

    public class Builder {
        public var clientPlace: String? = null
        public var targetPlace: String? = null
        public var section: String? = null
        public var paymentMethod: String? = null
        public var orderId: String? = null
        public var sessionId: String? = null
        public val extras: MutableMap<String, String> = LinkedHashMap()

        // Extras are copied with toMap, so later changes to the builder's map do not reach a built
        // object, and insertion order is kept.
        public fun build(): PlusPayPaymentAnalyticsParams =
            PlusPayPaymentAnalyticsParams(clientPlace, targetPlace, section, paymentMethod, orderId, sessionId, extras.toMap())
    }
}
