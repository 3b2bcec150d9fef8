package com.yandex.plus.core.user

/** UNKNOWN: the user state is not loaded yet. */
public enum class SubscriptionStatus { UNKNOWN, NO_SUBSCRIPTION, SUBSCRIPTION_PLUS, SUBSCRIPTION_WITHOUT_PLUS, HOLD, WAIT_FOR_PAYMENT }
