package plusbadge

import locale.LocaleProvider
import java.util.Locale

/** Formats the badge's amounts in a fixed locale. */
class AmountFormatter(private val locale: Locale) : LocaleProvider {
    override fun provideLocale(): Locale = locale
}
