package com.yandex.plus.pay.internal.network.dto

import ug.a_2

internal enum class VendorTypeDto {
    @a_2("APP_STORE")
    APP_STORE,

    @a_2("GOOGLE_PLAY")
    GOOGLE_PLAY,

    @a_2("MICROSOFT_STORE")
    MICROSOFT_STORE,

    @a_2("YANDEX")
    YANDEX,

    /**
     * UNKNOWN carries a different annotation from the named vendors, and that annotation takes no
     * argument.
     */
    @up0.a_2
    UNKNOWN
}
