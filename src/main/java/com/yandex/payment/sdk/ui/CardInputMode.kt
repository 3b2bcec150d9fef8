package com.yandex.payment.sdk.ui

import com.yandex.xplat.payment.sdk.Scenario

/** What a card form is for. */
enum class CardInputMode { BindOnly }

fun scenarioOf(mode: CardInputMode): Scenario = when (mode) {
    CardInputMode.BindOnly -> Scenario.CARD_BIND
}
