package com.yandex.messaging.ui.chatinfo.mediabrowser.ui

/** The media browser's tabs. */
enum class MediaBrowserTab { Photos, Files, Links }
