package ru.elranor.android.sdk.navigator.services.settings

internal interface SettingsService {
    /**
     * The callback defaults to a no-op, so callers may omit it.
     */
    fun withCallback(
        brandId: String,
        callback: (Boolean) -> Unit = {},
    )
}
