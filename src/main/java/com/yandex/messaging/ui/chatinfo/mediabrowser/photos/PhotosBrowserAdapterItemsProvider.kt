/*
 * Supplies the photos adapter's current item list on each call by reading adapter.data.items
 * afresh.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.photos

import kotlin.jvm.functions.Function0
import mediabrowser.MediaBrowserAdapterItem

internal class AdapterItemsProvider(
    private val adapter: PhotosBrowserAdapter
) : Function0<List<MediaBrowserAdapterItem>> {
    override fun invoke() = adapter.data.items
}
