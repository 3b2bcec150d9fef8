package com.yandex.bank.feature.banners.api

/** A banner the server opens over a whole screen once; [action] is the link it opens. */
data class FullScreenEntity(val id: String, val type: Type, val action: String?) {
    enum class Type { PRODUCTS }
}
