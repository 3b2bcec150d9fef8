/*
 * Two deposit kinds the SDK's API tells apart: ExactAmount and OrderAmount.
 */
package com.yandex.bank.sdk.api

enum class DepositType {
    ExactAmount,
    OrderAmount
}
