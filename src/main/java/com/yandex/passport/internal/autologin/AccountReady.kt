package com.yandex.passport.internal.autologin

import com.yandex.passport.api.PassportAccount
import com.yandex.passport.internal.properties.AutoLoginProperties

/** Auto-login found [account] for [properties]; it becomes the user's once the host takes it. */
internal class AccountReady(val properties: AutoLoginProperties, val account: PassportAccount)

/** Hands auto-login's events of one kind to whoever runs it. */
internal fun interface EventSender<T> {
    suspend fun send(event: T)
}
