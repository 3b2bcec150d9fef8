/*
 * Callback that takes a string and does nothing with it.
 */
package com.yandex.bank.core.formatter

private object FormatTextWatcherCallback : (String) -> Unit {

    override fun invoke(it: String) = Unit
}
