package com.yandex.plus.home.bankstate

/** One failed try to load the bank state. */
public data class Attempt(val ex: Throwable, val traceId: String?)
