package com.yandex.passport.internal.features

import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.flags.Flags

/** The account fetch also asks for the account's children and completion status. */
class MegaUserInfoFeature(private val repository: FlagRepository) {
    val isEnabled: Boolean get() = repository[Flags.MEGA_USER_INFO]
}
