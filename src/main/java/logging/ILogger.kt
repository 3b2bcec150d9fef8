package logging

/**
 * The app's analytics and error log: events with their parameters, and errors with their cause.
 */
interface ILogger {
    fun logEvent(name: String, params: Map<String, Any?> = emptyMap())

    fun reportEvent(name: String, params: Map<String, Any?> = emptyMap())

    fun reportError(message: String, throwable: Throwable)
}
