package com.yandex.messaging.ui.chatinfo.participants

/** The participants list's debug switch: off in this build. */
internal object DebugFlags {
    val enabled = false
}
