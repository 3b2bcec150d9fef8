package localization

import locale.LocaleProvider

/** The language of the provider's locale, e.g. "ru". */
fun LocaleProvider.getLanguage(): String = provideLocale().language
