package com.yandex.bank.feature.card.api.entities

/** A card's status that the user sets: active or frozen. */
enum class BankCardStatusEntity { ACTIVE, BLOCKED }
