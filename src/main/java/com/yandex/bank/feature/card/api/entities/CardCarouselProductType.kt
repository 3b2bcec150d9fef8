/*
 * Product kinds a carousel card can have, UNKNOWN included.
 */
package com.yandex.bank.feature.card.api.entities

enum class CardCarouselProductType {
    WALLET,
    PRO,
    CREDIT_LIMIT,
    UNKNOWN
}
