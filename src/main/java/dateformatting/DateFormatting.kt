package dateformatting

import com.yandex.bank.core.utils.date.BankDateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date [string] gives in [format]; null when it is no such date. */
fun parseDate(string: String, format: BankDateFormat): Date? = try {
    SimpleDateFormat(format.pattern, Locale.US).apply { isLenient = false }.parse(string)
} catch (e: ParseException) {
    null
}

@JvmName("parseDateOf")
fun String.parseDate(format: BankDateFormat): Date? = parseDate(this, format)

fun formatDate(date: Date, format: BankDateFormat): String = SimpleDateFormat(format.pattern, Locale.US).format(date)
