package ru.elranor.android.sdk.navigator.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The dates that the SDK's screens show, and the server's date form (dateFormat). */
object DateFormatter {

    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)

    /** "15 December 2026". */
    fun formatWithYear(date: Date): String = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date)

    /** "15 December". */
    fun formatWithoutYear(date: Date): String = SimpleDateFormat("d MMMM", Locale.getDefault()).format(date)

    /** The date in the device's short form. */
    fun format(context: android.content.Context, date: Date): String = android.text.format.DateFormat.getDateFormat(context).format(date)

    /** "15.12.2026, 10:30". */
    fun format(date: Date): String = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault()).format(date)

    /** A new id made of the current time in milliseconds. */
    fun timestamp(): String = System.currentTimeMillis().toString()
}
