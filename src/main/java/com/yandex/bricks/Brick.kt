package com.yandex.bricks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** A piece of a screen: its view, and the work it does while it is shown (between attach and detach). */
abstract class Brick {
    abstract fun getView(): View

    open fun onBrickAttach() {}

    open fun onBrickDetach() {}

    open fun onBrickResume() {}

    open fun onBrickPause() {}

    /** Shows the brick in place of [slotView]. */
    fun attachTo(slotView: BrickSlotView) = BrickSlot2(slotView).show(this)

    private var scope: CoroutineScope? = null

    /** Work of the brick while it is shown: on the main thread, cancelled once it is detached. */
    val brickScope: CoroutineScope get() = scope ?: MainScope().also { scope = it }

    fun brickScope(): CoroutineScope = brickScope

    internal fun detach() {
        onBrickDetach()
        scope?.cancel()
        scope = null
    }

    /** The layout [id] inflated in [context], for a brick to build its view from. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> inflate(context: Context, @LayoutRes id: Int): T =
        LayoutInflater.from(context).inflate(id, null, false) as T
}
