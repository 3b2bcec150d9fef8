package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** The user's disk as the server tells it: its size and the bytes still free, where the messenger's files are kept. */
class DiskInfo(@Json(name = "total") val total: Long, @Json(name = "available") val available: Long)
