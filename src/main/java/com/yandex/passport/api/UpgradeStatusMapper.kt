package com.yandex.passport.api

object UpgradeStatusMapper {
    /** Whether an account of [status] is to be offered the upgrade. */
    fun isRelevant(status: PassportAccountUpgradeStatus) =
        status == PassportAccountUpgradeStatus.NEEDED || status == PassportAccountUpgradeStatus.REQUIRED
}
