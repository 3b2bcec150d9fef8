package purchase

import java.util.Locale

/** The language the host shows its purchase screens in; null keeps the device's. */
class PlusPurchaseState(private val locale: () -> Locale?) {
    fun getLocale(): Locale = locale() ?: Locale.getDefault()

    internal fun hostLocale(): Locale? = locale()
}
