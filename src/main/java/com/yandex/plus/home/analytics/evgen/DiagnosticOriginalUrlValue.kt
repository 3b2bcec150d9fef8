package com.yandex.plus.home.analytics.evgen

/**
 * В diagnostic trackEvent2 значение originalUrl передавать, если не null, иначе "no_value"
 */
internal class DiagnosticOriginalUrlValue(
    private val getOriginalUrl: () -> String?
) : () -> Any {
    /**
     * An empty string is passed through; only null becomes "no_value".
     */
    override fun invoke(): Any = getOriginalUrl() ?: "no_value"
}
