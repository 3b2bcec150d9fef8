package com.yandex.messaging.sdk

import messenger.SdkComponentImpl
import messengerserver.MessengerServer

/**
 * The server that the SDK's component talks to in tests: it is built once a process, so all its tests share one, as
 * they share the SDK and its cache of the server's users and chats. So each test class makes its chats and users under
 * ids of its own (the driver, 1, and support, 2, are everyone's): one that another class made earlier is still in the
 * cache as that class left it.
 */
object MessengerTestServer {
    val server by lazy {
        MessengerServer().apply {
            addUser("1", "Driver")
            addUser("2", "Support")
            System.setProperty(SdkComponentImpl.API_URL, apiUrl)
            System.setProperty(SdkComponentImpl.FILE_URL, fileUrl)
            System.setProperty(SdkComponentImpl.SOCKET_URL, socketUrl)
        }
    }
}
