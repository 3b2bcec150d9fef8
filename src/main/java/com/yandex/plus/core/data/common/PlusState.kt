package com.yandex.plus.core.data.common

/** The user's Plus state: the balances, the subscription and the unread counter. */
public data class PlusState(
    val balances: List<Balance>,
    val subscription: Subscription = Subscription.UNKNOWN,
    val counter: Int = 0,
)
