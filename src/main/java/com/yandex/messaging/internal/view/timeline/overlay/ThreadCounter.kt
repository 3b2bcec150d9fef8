/*
 * Contract for a thread reply counter overlay: callers set a count and bind items, while a
 * listener receives width changes and a touch listener.
 */
package com.yandex.messaging.internal.view.timeline.overlay

import android.view.View
import overlay.ChatItem

interface ThreadCounter {

    fun getListener(): Listener?

    fun setListener(listener: Listener?)

    fun setCount(count: Int)

    fun onItemBound(position: Int, item: ChatItem)

    abstract class Listener {
        @JvmField
        var touchListener: View.OnTouchListener? = null

        abstract fun onWidthChanged(width: Int)
    }

}
