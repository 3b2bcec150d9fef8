package com.yandex.passport.internal.network.backend

import kotlinx.serialization.Serializable

/** The backend's answer to a push subscription's change: "ok". */
@Serializable
class PushUnsubscribeResponse(val status: String)
