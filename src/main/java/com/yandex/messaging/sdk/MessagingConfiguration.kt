package com.yandex.messaging.sdk

import androidx.annotation.StyleRes
import messenger.HistoryConfig
import messenger.TimeoutConfig

/** The host's settings of the messenger: its name, call timeouts, history kept, and the theme of the screens. */
class MessagingConfiguration(
    val hostName: String,
    val timeoutConfig: TimeoutConfig,
    val historyConfig: HistoryConfig,
    @StyleRes val theme: () -> Int,
)
