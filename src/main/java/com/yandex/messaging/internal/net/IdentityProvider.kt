package com.yandex.messaging.internal.net

/** Who the API calls are made for. */
interface IdentityProvider
