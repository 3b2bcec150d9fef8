package com.yandex.messaging.internal.entities.transport

/** Extra facts a client sends with a posted message; none are set yet. */
class MessageMeta
