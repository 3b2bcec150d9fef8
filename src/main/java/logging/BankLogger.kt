package logging

/** The bank screens' error log: [Logger]'s, with what the screen adds as [additionalInfo]. */
object BankLogger {
    fun error(message: String, throwable: Throwable? = null, additionalInfo: String? = null) =
        Logger.error(message, throwable, additionalInfo)
}
