package com.yandex.messaging.internal.authorized

/** Tells whether the signed-in profile was removed from this device; nothing is started for a removed one. */
class ProfileRemovedDispatcher {
    @Volatile
    var isRemoved = false
        private set
}
