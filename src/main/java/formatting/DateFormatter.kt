package formatting

import java.text.DateFormat
import java.util.Date

/** Writes a day as the device's locale writes dates in full. */
class DateFormatter {
    fun format(date: Date): String = DateFormat.getDateInstance(DateFormat.LONG).format(date)
}
