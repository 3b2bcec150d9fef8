package ru.elranor.android.sdk.navigator.view.views.businessaccount

/** Where the users list was opened from: the account's users, or the limits of the settings. */
enum class ScreenSource { Users, Settings }
