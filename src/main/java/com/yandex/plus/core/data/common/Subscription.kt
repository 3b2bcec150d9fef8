package com.yandex.plus.core.data.common

/** The user's Plus subscription as the backend reports it. */
public enum class Subscription { NOT_AUTHORIZED, NO_PLUS, PLUS, FROZEN, UNKNOWN }
