package locale

import java.text.NumberFormat
import java.util.Locale

/** The locale amounts are shown in, and an amount as text in it (grouped, up to two decimals). */
interface LocaleProvider {
    fun provideLocale(): Locale

    fun format(amount: Double): String = NumberFormat.getNumberInstance(provideLocale()).apply {
        maximumFractionDigits = 2
    }.format(amount)
}
