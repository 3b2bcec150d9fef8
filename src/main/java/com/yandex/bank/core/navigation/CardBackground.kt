package com.yandex.bank.core.navigation

/** The background a screen host shows behind its screen. */
enum class CardBackground { PRIMARY, TRANSPARENT }
