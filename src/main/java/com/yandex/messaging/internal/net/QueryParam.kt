package com.yandex.messaging.internal.net

/** One query parameter of a GET request; a name may repeat. */
class QueryParam(val name: String, val value: String?)
