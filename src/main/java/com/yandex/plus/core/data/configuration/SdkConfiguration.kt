/*
 * Holds the SDK's remote settings, where every field is nullable so that a key the backend leaves
 * out stays distinguishable from a real value.
 */
package com.yandex.plus.core.data.configuration

/** The SDK's remote configuration; a null field means the backend set no value. */
public data class SdkConfiguration(
    val plusHomeBaseUrl: String? = null,
    val readyJsMessageTimeout: Long? = null,
    val animationDuration: Long? = null,
    val hostsForOpenInSystem: Set<String>? = null,
    val allowedDomains: Set<String>? = null,
    val onJsMessageAllowedDomains: Set<String>? = null,
    val forbiddenDomains: Set<String>? = null,
    val hideThresholdAndroid: Long? = null,
    val downwardScrollFrictionAndroid: Long? = null,
    val isPanelDiagnosticEnabled: Boolean? = null,
    val isBadgeDiagnosticEnabled: Boolean? = null,
) {
    public companion object {
        /**
         * An instance with every field null, as if the backend had sent no keys at all.
         */
        public val default: SdkConfiguration = SdkConfiguration()
    }
}
