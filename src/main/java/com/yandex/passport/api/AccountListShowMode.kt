package com.yandex.passport.api

/** How the account list is shown: as a sheet over the application or on a screen of its own. */
enum class AccountListShowMode { BOTTOM_SHEET, FULLSCREEN }
