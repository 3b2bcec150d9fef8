package com.yandex.messaging.ui.chatinfo.mediabrowser.links

import mediabrowser.MediaBrowserDataItem

/** A message's links: its author, whether the user wrote it, and the preview of its first link. */
data class LinksItem(
    override val messageTimestamp: Long,
    val urls: List<String>,
    val authorName: String?,
    val isOwnMessage: Boolean,
    val preview: LinkPreview,
) : MediaBrowserDataItem

/** What a link's page tells of itself: its title, description and image (null where it tells nothing). */
data class LinkPreview(
    val url: String,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val imageWidth: Int? = null,
    val imageHeight: Int? = null,
)
