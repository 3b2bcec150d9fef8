package com.yandex.bank.feature.autotopup.internal.network.dto

/** The kind of auto top-up the settings are asked for. */
internal enum class AutoTopupTypeRequestDto { BALANCE_THRESHOLD, UP_TO_BALANCE }
