package com.yandex.plus.home.analytics.evgen

/**
 * В diagnostic trackEvent2 значение passpportUid передавать если не null, и не blank, иначе "no_value"
 */
internal class DiagnosticPassportUidValue(
    private val getPassportUid: () -> String?
) : () -> Any {
    override fun invoke(): Any {
        val passportUid = getPassportUid()
        // Whitespace-only uids count as blank.
        return if (passportUid.isNullOrBlank()) "no_value" else passportUid
    }
}
