package plusutils

import java.util.Locale

/** Gives the locale whose language the SDK's pages are shown in. */
interface PlusPurchaseState {
    fun getLocale(): Locale
}
