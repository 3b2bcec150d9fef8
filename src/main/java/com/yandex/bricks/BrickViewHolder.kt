package com.yandex.bricks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A list row that works as a brick: bound to a [key] (with its data), it is attached and resumed while its view
 * is in the window, and bound to another key (not [isSameKey]) while shown, it is detached and attached again.
 * Each bind ends in [onBind], where [model] is the data bound; the adapter tells it when the row is recycled.
 */
abstract class BrickViewHolder<K : Any, D>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var key: K? = null
        private set

    private var data: D? = null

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
        this.data = data
        if (scope != null && previous != null && !isSameKey(previous, key)) {
            detach()
            attach()
        }
        onBind()
    }

    protected open fun onBind() {}

    /** The data bound, as the type the row shows. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> model(): T = data as T

    open fun onRecycled() {
        data = null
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
