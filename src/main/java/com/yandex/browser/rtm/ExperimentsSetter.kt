/*
 * Writes each received string into vars under "-experiments", replacing earlier values.
 */
package com.yandex.browser.rtm

internal class ExperimentsSetter(
        private val vars: MutableMap<String, String>
) : (String)->Unit {
    override fun invoke(it: String) {
        vars["-experiments"] = it
    }
}
