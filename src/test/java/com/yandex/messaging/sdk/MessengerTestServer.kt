package com.yandex.messaging.sdk

import messenger.SdkComponentImpl
import messengerserver.MessengerServer

/** The server that the SDK's component talks to in tests: it is built once a process, so all its tests share one. */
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
