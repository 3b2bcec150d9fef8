package ru.elranor.android.sdk.navigator.models.data

/** Where a tips payment was started from; sent to the server with the tips request. */
enum class TipsSource { Complete, History, SystemPush, AppPush }
