package com.yandex.messaging.shortcut

import pluginapi.Plugin
import shortcuts.ShortcutComponent

/** The Shortcut feature module's entry, built by its class name; the module itself is not shipped here. */
interface ShortcutPlugin : Plugin<ShortcutDependencies>, ShortcutComponent
