package com.yandex.messaging.sdk

import com.yandex.messaging.experiments.ExperimentName

/** What the messenger's screens offer in this host. */
class MessengerConfiguration(
    val settingsConfiguration: SettingsConfiguration = SettingsConfiguration(),
    /** Whether the screens open without a signed-in account; here they wait for the host's sign-in. */
    val isAuthSkipped: Boolean = false,
    /** Whether the chat list is a screen of its own; the host shows it. */
    val isChatListEnabled: Boolean = true,
    /** Whether chats and channels may be created from the chat list, as the host offers. */
    val chatCreateEnabled: Boolean = true,
    val experiments: ExperimentsConfiguration = ExperimentsConfiguration(),
    /** Whether the settings let the user choose the theme; the host sets the messenger's theme itself. */
    val themeConfig: ThemeConfig = ThemeConfig(),
)

/** The experiments that the host lets the messenger take, besides its test ones; none named here. */
class ExperimentsConfiguration(val whiteList: List<ExperimentName>? = null)

class ThemeConfig(val enabled: Boolean = false)

/** The settings screen's buttons: about and exit shown, the developers' debug panel not. */
class SettingsConfiguration(
    val aboutButtonEnabled: Boolean = true,
    val exitButtonEnabled: Boolean = true,
    val debugViewEnabled: Boolean = false,
)
