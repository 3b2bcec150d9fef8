package com.yandex.passport.api

/** An account signed in on this device, as applications see it. */
interface PassportAccount {
    val uid: PassportUid
    val primaryDisplayName: String
    val login: String
    val firstName: String?
    val lastName: String?
    val avatarUrl: String?
    val isAvatarEmpty: Boolean
    val email: String?
    val phoneNumber: String?
    val hasLogin: Boolean
    val isYandexoid: Boolean
    val isBetaTester: Boolean
    val accountType: PassportAccountType
    val stash: StashAccessor
}
