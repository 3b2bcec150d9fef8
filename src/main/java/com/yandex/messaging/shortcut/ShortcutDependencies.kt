package com.yandex.messaging.shortcut

/** What the messenger hands the Shortcut feature module. */
interface ShortcutDependencies
