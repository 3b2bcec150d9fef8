package stories

import com.yandex.plus.home.api.config.PlusHomeBundle

/** What one story page is opened with: its data, its path and the host's home bundle. */
data class WebStoriesParams(val data: String?, val path: String?, val homeBundle: PlusHomeBundle?)
