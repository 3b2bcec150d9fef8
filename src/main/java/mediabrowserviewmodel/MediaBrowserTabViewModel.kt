package mediabrowserviewmodel

import kotlinx.coroutines.flow.MutableStateFlow

/** What a media browser's tabs share: the number of the tab selected, and the search query (null: none). */
class MediaBrowserTabViewModel {
    val tabSelectedFlow = MutableStateFlow(0)
    val searchQueryFlow = MutableStateFlow<String?>(null)
    val textFlow: MutableStateFlow<String?> get() = searchQueryFlow
}
