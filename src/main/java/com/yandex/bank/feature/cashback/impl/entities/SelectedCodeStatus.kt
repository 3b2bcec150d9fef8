package com.yandex.bank.feature.cashback.impl.entities

/** The server's answer to a category choice. */
internal enum class SelectedCodeStatus {
    OK,
    DATA_OUTDATED,
    UNKNOWN
}
