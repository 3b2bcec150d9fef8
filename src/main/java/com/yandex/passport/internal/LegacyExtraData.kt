package com.yandex.passport.internal

/** Extra data of an account kept in the old format: the pin codes that older versions stored beside it. */
data class LegacyExtraData(val diskPinCode: String?, val mailPinCode: String?)
