package com.yandex.messaging.internal.net.file

import java.io.Closeable

/** Tells listeners how far file uploads and downloads got. */
interface FileProgressObservable {
    /** Calls [listener] once a download of [fileId] ends, until the subscription returned is closed. */
    fun listenEnd(fileId: String, listener: () -> Unit): Closeable

    /** Tells the listeners of [fileId] that its download ended. */
    fun downloadEnded(fileId: String)
}
