package com.yandex.payment.sdk.ui

import com.yandex.xplat.payment.sdk.Scenario

/** What a card form is for. */
enum class CardInputMode { BindOnly, PayAndBind }

fun scenarioOf(mode: CardInputMode): Scenario = when (mode) {
    CardInputMode.BindOnly -> Scenario.CARD_BIND
    CardInputMode.PayAndBind -> Scenario.PAYMENT
}
