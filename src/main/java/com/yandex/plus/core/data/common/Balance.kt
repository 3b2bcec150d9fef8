package com.yandex.plus.core.data.common

/** An amount of points in a currency. */
public data class Balance(val amount: Double, val currency: String)
