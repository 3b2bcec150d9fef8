/*
 * Hands back the given OkHttp builder unchanged, adding no interceptors or settings.
 */
package com.yandex.messaging.sdk

import okhttp3.OkHttpClient

internal object MessagingConfiguration4 : (OkHttpClient.Builder) -> OkHttpClient.Builder {

    override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
    }
}
