package com.yandex.bank.feature.banners.api

/** A promo banner: the link of its body and of its button, whether it closes, and the server's event id. */
data class PromoBannerEntity(
    val action: String?,
    val buttonAction: String?,
    val isClosable: Boolean,
    val eventId: String,
)
