package com.yandex.passport.internal.network.response

/** Whether the mailed link of a track was opened, and what a lite registration on it asks for. */
class MagicLinkStatusResponse(
    val magicLinkConfirmed: Boolean,
    val liteDataNecessity: LiteDataNecessity,
)
