/*
 * Lists the five product kinds, from PRO through CREDIT_LIMIT.
 */
package com.yandex.bank.core.common.domain.entities

enum class Product {
    PRO,
    WALLET,
    SPLIT,
    CREDIT_ACCOUNT,
    CREDIT_LIMIT;

    companion object
}
