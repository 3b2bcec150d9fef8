package com.yandex.messaging.sdk

import messenger.SdkComponentImpl
import messengerserver.MessengerServer

/**
 * The server that the SDK's component talks to in tests: it is built once a Robolectric sandbox, so the tests share one.
 * So each test class makes its chats and users under ids of its own (the driver, 1, and support, 2, are everyone's).
 */
object MessengerTestServer {
    private val instance by lazy {
        MessengerServer().apply {
            addUser("1", "Driver")
            addUser("2", "Support")
        }
    }

    /**
     * The server, which the SDK's component built next talks to: the SDK is built once an application (each test's),
     * and another Robolectric sandbox's tests have a server of their own, which the same JVM-wide properties name.
     */
    val server: MessengerServer
        get() = instance.apply {
            System.setProperty(SdkComponentImpl.API_URL, apiUrl)
            System.setProperty(SdkComponentImpl.FILE_URL, fileUrl)
            System.setProperty(SdkComponentImpl.SOCKET_URL, socketUrl)
        }
}
