package com.yandex.passport.internal

/** An account as the device's account store keeps it: its name, master token, uid and serialized parts. */
data class AccountRow(
    val name: String,
    val masterTokenValue: String?,
    val uidString: String?,
    val userInfoBody: String?,
    val userInfoMeta: String?,
    val stashBody: String?,
    val legacyAccountType: String?,
    val legacyAffinity: String?,
    val legacyExtraDataBody: String?,
)
