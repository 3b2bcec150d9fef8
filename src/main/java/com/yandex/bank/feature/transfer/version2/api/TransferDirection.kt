/*
 * Whether a version 2 transfer sends money out or tops up.
 */
package com.yandex.bank.feature.transfer.version2.api

enum class TransferDirection {
    TRANSFER,
    TOPUP
}
