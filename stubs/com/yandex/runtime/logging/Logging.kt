// Stand-in for MapKit's logging (com.yandex.runtime.logging): the stand-ins' own messages go to
// android.util.Log and to every subscribed LogListener.
package com.yandex.runtime.logging

import android.util.Log

class LogMessage(val level: LogLevel, val scope: String, val message: String, val verboseInfo: String) {
    enum class LogLevel { DEBUG, INFO, WARNING, ERROR }
}

interface LogListener {
    fun onMessageRecieved(message: LogMessage)
}

class Logging internal constructor() {
    private val listeners = java.util.concurrent.CopyOnWriteArraySet<LogListener>()

    fun subscribe(listener: LogListener) { listeners.add(listener) }

    fun unsubscribe(listener: LogListener) { listeners.remove(listener) }

    fun log(level: LogMessage.LogLevel, scope: String, message: String) {
        Log.println(
            when (level) {
                LogMessage.LogLevel.DEBUG -> Log.DEBUG
                LogMessage.LogLevel.INFO -> Log.INFO
                LogMessage.LogLevel.WARNING -> Log.WARN
                LogMessage.LogLevel.ERROR -> Log.ERROR
            },
            "mapkit", "$scope: $message",
        )
        val entry = LogMessage(level, scope, message, "")
        listeners.forEach { it.onMessageRecieved(entry) }
    }
}

object LoggingFactory {
    private val logging = Logging()

    @JvmStatic fun getLogging(): Logging = logging
}
