package com.yandex.passport.internal.ui

import androidx.appcompat.app.AppCompatActivity

/** The SDK's own activities that host no sign-in flow (the bottom sheet of [com.yandex.passport.internal.ui.base.BottomSheetActivity]). */
typealias BaseActivity = AppCompatActivity
