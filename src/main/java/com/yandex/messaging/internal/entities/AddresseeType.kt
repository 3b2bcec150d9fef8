package com.yandex.messaging.internal.entities

/** Whom a message goes to, as reports name it. */
enum class AddresseeType(val reportName: String) {
    USER("user"),
    CHANNEL("channel");

    companion object {
        fun of(isChannel: Boolean) = if (isChannel) CHANNEL else USER
    }
}
