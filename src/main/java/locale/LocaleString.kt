package locale

/** The locale as a language tag, such as "ru-RU". */
fun LocaleProvider.localeString(): String = provideLocale().toLanguageTag()
