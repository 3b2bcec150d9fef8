/*
 * Supplies the passport uid for analytics; a null, empty or whitespace-only uid becomes
 * "no_value".
 */
package com.yandex.plus.home.analytics.evgen

internal class AnalyticsPassportUidValue(
    private val getPassportUid: () -> String?
) : () -> Any {
    override fun invoke(): Any {
        val passportUid = getPassportUid()
        return if (passportUid.isNullOrBlank()) {
            "no_value"
        } else {
            passportUid
        }
    }
}
