/*
 * Writes each received string into the event map under "slots", replacing earlier values.
 */
package com.yandex.browser.rtm

internal class EventSlotsSetter(
        private val event: MutableMap<String, String>
) : (String)-> Unit {
    override fun invoke(it: String) {
        event["slots"] = it
    }

}
