/*
 * Enum of the five product identifiers the SDK knows.
 */
package com.yandex.bank.sdk.common.entities

enum class ProductId {
    WALLET,
    PRO,
    SPLIT,
    CREDIT_LIMIT,
    CREDIT_ACCOUNT
}
