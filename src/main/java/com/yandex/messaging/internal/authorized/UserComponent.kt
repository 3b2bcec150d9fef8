package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.net.AuthorizedApiCalls

/** What the SDK holds for the signed-in user; built anew for each account. */
interface UserComponent {
    fun authorizedApiCalls(): AuthorizedApiCalls
}
