package com.yandex.messaging.sdk

/** What the messenger's screens offer in this host. */
class MessengerConfiguration(
    val settingsConfiguration: SettingsConfiguration = SettingsConfiguration(),
    /** Whether the screens open without a signed-in account; here they wait for the host's sign-in. */
    val isAuthSkipped: Boolean = false,
)

/** The settings screen's buttons: about and exit shown, the developers' debug panel not. */
class SettingsConfiguration(
    val aboutButtonEnabled: Boolean = true,
    val exitButtonEnabled: Boolean = true,
    val debugViewEnabled: Boolean = false,
)
