package com.yandex.bricks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A list row that works as a brick: bound to a [key] (with its data), it is attached and resumed while its view
 * is in the window, and bound to another key (not [isSameKey]) while shown, it is detached and attached again.
 */
abstract class BrickViewHolder<K : Any, D>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var key: K? = null
        private set

    private var scope: CoroutineScope? = null

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = attach()

            override fun onViewDetachedFromWindow(view: View) = detach()
        })
    }

    abstract fun isSameKey(prevKey: K, newKey: K): Boolean

    fun bind(key: K, data: D?) {
        val previous = this.key
        this.key = key
        if (scope != null && previous != null && !isSameKey(previous, key)) {
            detach()
            attach()
        }
    }

    /** Work of the row while it is shown: on the main thread, cancelled once it is detached. */
    fun brickScope(): CoroutineScope = scope ?: MainScope().also { scope = it }

    open fun onBrickAttach() {}

    open fun onBrickResume() {}

    open fun onBrickPause() {}

    open fun onBrickDetach() {}

    private fun attach() {
        if (key == null || scope != null) return
        brickScope()
        onBrickAttach()
        onBrickResume()
    }

    private fun detach() {
        val shown = scope ?: return
        onBrickPause()
        onBrickDetach()
        shown.cancel()
        scope = null
    }
}
