/*
 * Builds a path inside logsDir for a log file named after the current local time, without creating
 * the file on disk. The formatter reads the locale only once, on first use.
 */
package com.yandex.plus.home.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class LogsFileManager(
    private val logsDir: File,
    private val localeProvider: () -> Locale
) {

    private val formatter by lazy {
        SimpleDateFormat(LOGS_FILE_DATE_FORMAT, localeProvider())
    }

    fun createLogFile(): File {
        // Times go down to whole seconds, so two calls within the same second return the same file
        // name.
        val timestamp = Calendar.getInstance().run { formatter.format(time) }
        val result = LOGS_FILE_NAME_FORMAT.format(timestamp)

        return File(logsDir, result)
    }

    companion object {
        private const val LOGS_FILE_NAME_FORMAT = "plus_sdk_logs_%s.txt"
        private const val LOGS_FILE_DATE_FORMAT = "dd-MM-yy_HH:mm:ss"
    }
}
