/*
 * Writes each received string into vars under "-referrer", replacing earlier values.
 */
package com.yandex.browser.rtm

internal class ReferrerSetter(
        private val vars: MutableMap<String, String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        vars["-referrer"] = it
    }

}
