/*
 * Writes each received string into vars under "-source", replacing earlier values.
 */
package com.yandex.browser.rtm

internal class SourceSetter(
        private val vars: MutableMap<String, String>
) : (String)-> Unit {
    override fun invoke(it: String) {
        vars["-source"] = it
    }
}
