package com.yandex.bank.feature.qr.payments.internal.utils

/** The size of a merchant's placeholder picture. */
enum class DrawableSize { SMALL }
