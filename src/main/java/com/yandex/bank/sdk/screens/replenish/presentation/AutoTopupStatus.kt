package com.yandex.bank.sdk.screens.replenish.presentation

/** Whether the auto top-up may be offered after a top-up. */
enum class AutoTopupStatus { READY, DISABLED }
