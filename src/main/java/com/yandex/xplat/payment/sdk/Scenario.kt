package com.yandex.xplat.payment.sdk

/** The SDK scenario that analytics events belong to. */
enum class Scenario(private val value: String) {
    CARD_BIND("card_bind"),
    PAYMENT("payment");

    override fun toString() = value
}
