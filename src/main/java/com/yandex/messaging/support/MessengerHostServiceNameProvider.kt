/*
 * Uses the messenger host's name as the service name. It is read from MessengerHost on the first
 * call and reused after that.
 */
package com.yandex.messaging.support

import android.content.Context
import com.yandex.messaging.sdk.MessengerHost
import servicename.ServiceNameProvider

class MessengerHostServiceNameProvider(private val context: Context) : ServiceNameProvider {

    private val hostServiceName by lazy { MessengerHost(context).hostName }

    override fun getServiceName(): String {
        return hostServiceName
    }
}
