/*
 * Gives out one shared ShortcutController, created by the shortcut plugin on the first get; when
 * the plugin returns no component, a no-op controller is used instead.
 */
package com.yandex.messaging.shortcut

import com.yandex.messaging.plugins.MessengerPlugins
import javax.inject.Provider
import shortcuts.NoOpShortcutController
import shortcuts.ShortcutController

class ShortcutControllerProvider(
    private val dependencies: ShortcutPluginDependencies.Builder
) : Provider<ShortcutController> {

    private val controller by lazy {
        // dependencies::build is passed without being called, so the builder runs only if the
        // plugin calls it.
        MessengerPlugins.Shortcut.instance.createComponent(dependencies::build)
            ?: NoOpShortcutController()
    }

    override fun get() = controller
}
