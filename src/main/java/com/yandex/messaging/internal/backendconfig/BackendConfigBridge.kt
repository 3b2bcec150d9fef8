package com.yandex.messaging.internal.backendconfig

/** The server's settings for the user's client; the server here sends none, so the defaults hold. */
class BackendConfigBridge
