package locale

import java.util.Locale

/** The language the requests ask the server to answer in. */
object LanguageHeaders {
    /** The Accept-Language value: the device's locale as a language tag ("ru-RU"). */
    val acceptLanguage: String
        get() = Locale.getDefault().toLanguageTag()
}
