package com.yandex.bank.feature.card.api.entities

/** A card's status that the user sets: active, frozen, or deleted for good. */
enum class BankCardStatusEntity { ACTIVE, BLOCKED, DELETED }
