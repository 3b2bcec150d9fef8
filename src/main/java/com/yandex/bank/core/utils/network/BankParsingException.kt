package com.yandex.bank.core.utils.network

/** A server's answer that could not be read, with the trace id of its call. */
class BankParsingException(cause: Throwable, val traceId: String?) : Exception(cause)
