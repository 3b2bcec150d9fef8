/*
 * Builds a new SimpleDateFormat for the pattern in the default locale each time it is invoked, set
 * to UTC when isUtc is true. Each caller therefore gets its own formatter instead of sharing one.
 */
package ru.elranor.android.sdk.navigator.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal class PatternDateFormat(private val pattern: String, private val isUtc: Boolean) :
    () -> DateFormat {

    override fun invoke(): DateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        .apply { if (isUtc) timeZone = TimeZone.getTimeZone("UTC") }
}
