package com.yandex.plus.pay.api.model

/** Who sells a purchase option. */
public enum class VendorType { APP_STORE, GOOGLE_PLAY, MICROSOFT_STORE, YANDEX, UNKNOWN }
