package com.yandex.plus.pay.legacy.api

/** The kind of Google Play product bought. */
internal enum class ProductType { SUBSCRIPTION }
