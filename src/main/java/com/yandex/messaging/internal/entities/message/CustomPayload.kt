package com.yandex.messaging.internal.entities.message

/**
 * Data a host attaches to a message, sent and stored as it is.
 */
class CustomPayload(val data: Map<String, Any?>)
