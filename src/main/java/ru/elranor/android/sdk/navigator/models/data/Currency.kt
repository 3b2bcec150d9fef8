/*
 * Currencies with their printable symbol; the ruble is the only entry.
 */
package ru.elranor.android.sdk.navigator.models.data

enum class Currency(val symbol: String) { RusRuble("₽") }
