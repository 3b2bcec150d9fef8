package com.yandex.messaging.internal.backendconfig

import com.yandex.messaging.internal.backendconfig.BackendConfigBridge

/** The server's settings that a screen reads, through [bridge]. */
class BackendConfigProvider(val bridge: BackendConfigBridge)
