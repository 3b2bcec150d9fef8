/*
 * Enumerates supported locales, each carrying its two-letter language code.
 */
package ru.elranor.android.sdk.navigator.api

enum class TankerLocale(val code: String) {
    English("en"), Russian("ru"), Kazakh("kk"), Turkish("tr"), Armenian("hy");

    companion object
}
