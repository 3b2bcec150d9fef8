package ru.elranor.android.sdk.navigator.data.xiva

import okhttp3.Response
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.models.data.XivaEvent

/** What the push socket itself reports. */
interface XivaSocketListener {
    fun onOpen(response: Response)
    fun onMessage(text: String)
    fun onClosed(code: Int, reason: String)
    fun onFailure(e: Throwable)
}

/** What XivaWebSocketClient tells its listeners: parsed events and the socket's state. */
interface XivaEventListener {
    fun onEvent(payload: XivaEvent)
    fun onConnected(response: Response)
    fun onDisconnect()
    fun onFailure(t: Throwable)
}

/** Reads the socket's messages (XivaEvent, with its payload deserializer). */
class XivaEventParser {
    val gson get() = JsonConverter.GSON
}
