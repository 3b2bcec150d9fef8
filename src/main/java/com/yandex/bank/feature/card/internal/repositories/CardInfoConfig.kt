package com.yandex.bank.feature.card.internal.repositories

/** Which parts of the card carousel this host shows. */
internal class CardInfoConfig(val isSettingsEnabled: Boolean)
