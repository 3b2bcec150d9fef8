package com.yandex.plus.pay.internal.model

/**
 * An invoice's subscription as the backend sees it: WAIT_FOR_PAYMENT while the payment is open (with the
 * page of its 3-D Secure check, if any), HOLD once the subscription is paid, FAIL when the payment failed.
 */
public data class PlusPaySubscriptionInfo(
    val status: SubscriptionStatus,
    val statusCode: String?,
    val trust3dsInfo: Trust3dsInfo?,
) {
    public enum class SubscriptionStatus { WAIT_FOR_PAYMENT, HOLD, FAIL }

    /** How far the subscription has synchronized with the services; the backend here tells none. */
    public enum class SynchronizationState

    public data class Trust3dsInfo(val redirectUrl: String)
}
