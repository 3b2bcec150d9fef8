package com.yandex.plus.core.data.common

/** The user's Plus state: the balances. */
public data class PlusState(val balances: List<Balance>)
