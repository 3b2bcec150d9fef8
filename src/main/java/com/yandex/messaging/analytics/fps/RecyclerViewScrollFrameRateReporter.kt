/*
 * Adds a scroll frame-rate listener to RecyclerViews and keeps the analytics, host name and
 * connection-status dependencies it was built with.
 */
package com.yandex.messaging.analytics.fps

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.Analytics
import connection.ConnectionStatusHolder
import network.HostNameProvider
import scroll.ScrollFrameRateListener

open class RecyclerViewScrollFrameRateReporter(
    val source: String?,
    val context: Context,
    val analytics: Analytics,
    val hostNameProvider: HostNameProvider,
    val connectionStatusHolder: ConnectionStatusHolder
) {

    /**
     * Read from the provider on first access and cached afterwards.
     */
    val hostName by lazy { hostNameProvider.hostName }

    fun attachTo(recyclerView: RecyclerView) {
        // Each call adds a new listener, so attaching the same view twice adds two listeners.
        recyclerView.addOnScrollListener(object : ScrollFrameRateListener(context) {})
    }
}
