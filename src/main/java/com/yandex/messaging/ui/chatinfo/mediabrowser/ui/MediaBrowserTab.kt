package com.yandex.messaging.ui.chatinfo.mediabrowser.ui

import androidx.annotation.StringRes
import ru.yandex.mobile.gasstations.R

/** The media browser's tabs: their titles, and whether a search query filters their lists. */
enum class MediaBrowserTab(@StringRes val title: Int, val searchEnabled: Boolean) {
    Photos(R.string.media_browser_tab_photos, false),
    Files(R.string.media_browser_tab_files, true),
    Links(R.string.media_browser_tab_links, true),
}
