package com.yandex.messaging.internal.entities.transport

/** Extra facts a client sends with a posted message: a reaction change's token, the same each time it is sent again. */
class MessageMeta {
    @JvmField @com.squareup.moshi.Json(name = "IdempotencyToken") var idempotencyToken: String? = null
}
