package com.yandex.passport.internal.network.backend.transformers

/** A token endpoint's answer: the token it issued. */
interface AccessTokenResult {
    val accessToken: String
}
