package com.yandex.passport.api

/** Whether an account must be upgraded (completed) before it is used. */
enum class PassportAccountUpgradeStatus { NOT_NEEDED, NEEDED, REQUIRED, SKIPPED }
