package com.yandex.passport.internal.push

/** What every push of the sign-in server carries: when it was sent and to which account. */
abstract class PushPayload {
    abstract val timestamp: Long
    abstract val uid: Long
}
