/*
 * Forwards MapKit runtime log messages to the Flutter side through the plugin's log stream. start
 * watches the logger's level stream and subscribes this listener to MapKit logging when the level
 * is not OFF, and unsubscribes it when the level becomes OFF. Each received message is mapped to a
 * plugin level and filtered against the current level. It is then sent as a map to
 * LogStreamHandler's event sink when one is set.
 */
package ru.brarinor.flutter_yandex_mapkit

import logging.PluginLogger
import com.yandex.runtime.logging.LogListener
import com.yandex.runtime.logging.LogMessage
import com.yandex.runtime.logging.LoggingFactory
import io.reactivex.disposables.Disposable
import logging.Level
import logging.LogStreamHandler

class MapkitLogger : LogListener {

    private val logger = PluginLogger("mapkit")
    private var subscription: Disposable? = null

    /**
     * distinct lets each boolean through at most once for the life of this subscription, and
     * skipWhile drops leading false values, so the first call made is always a subscribe.
     */
    fun start() {
        subscription = logger
            .level
            .map { level -> level != Level.OFF }
            .distinct()
            .skipWhile { !it }
            .subscribe {
                if (it) {
                    LoggingFactory.getLogging().subscribe(this)
                } else {
                    LoggingFactory.getLogging().unsubscribe(this)
                }
            }
    }

    override fun onMessageRecieved(message: LogMessage) {
        val level = when (message.level) {
            LogMessage.LogLevel.DEBUG -> Level.DEBUG
            LogMessage.LogLevel.INFO -> Level.INFO
            LogMessage.LogLevel.WARNING -> Level.WARNING
            LogMessage.LogLevel.ERROR -> Level.ERROR
        }
        // A null level falls back to INFO, and messages whose level value is below the logger's
        // are dropped before any formatting.
        val loggerLevel = logger.level.value ?: Level.INFO
        if (level.value < loggerLevel.value) {
            return
        }
        val formattedMessage = "${message.scope}: ${message.message} ${message.verboseInfo}"

        // Forward the entry to the Flutter side if the logger's level allows it.
        val tags = emptyList<String>()
        val currentLevel = logger.level.value ?: Level.INFO
        if (level.value >= currentLevel.value) {
            val event = mapOf(
                "loggerName" to logger.name,
                "message" to formattedMessage,
                "level" to mapOf(
                    "name" to level.name,
                    "value" to level.value,
                ),
                "tags" to logger.tags + tags,
                "stackTrace" to null,
            )
            // The safe call skips sending when the sink is null.
            LogStreamHandler.eventSink?.success(event)
        }
    }

}
