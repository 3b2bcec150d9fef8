/*
 * Writes each received string into vars under "-service", replacing earlier values.
 */
package com.yandex.browser.rtm

internal class ServiceSetter(
        private val vars: MutableMap<String, String>
) : (String)-> Unit {
    override fun invoke(it: String) {
        vars["-service"] = it
    }
}
