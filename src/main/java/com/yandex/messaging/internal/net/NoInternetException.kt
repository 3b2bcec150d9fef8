package com.yandex.messaging.internal.net

/** A request that could not reach the server. */
class NoInternetException : Exception()
