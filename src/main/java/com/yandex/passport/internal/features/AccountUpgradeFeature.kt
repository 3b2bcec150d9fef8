package com.yandex.passport.internal.features

/** Whether the account upgrade is reported. */
class AccountUpgradeFeature(val enabled: Boolean = true)
