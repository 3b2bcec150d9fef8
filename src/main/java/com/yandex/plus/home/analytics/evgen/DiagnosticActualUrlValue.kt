package com.yandex.plus.home.analytics.evgen

/**
 * В diagnostic trackEvent2 значение actualUrl передавать, если не null, иначе "no_value"
 */
internal class DiagnosticActualUrlValue(
    private val getActualUrl: () -> String?
) : () -> Any {
    /**
     * An empty string is passed through; only null becomes "no_value".
     */
    override fun invoke(): Any = getActualUrl() ?: "no_value"
}
