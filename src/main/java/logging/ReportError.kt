package logging

/** Logs an error the user did not cause, with what [additionalInfo] tells of it. */
fun reportError(message: String, throwable: Throwable? = null, additionalInfo: String? = null) =
    Logger.error(message, throwable, additionalInfo)
