package com.yandex.bricks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes

/** A piece of a screen: its view, and the work it does while it is shown (between attach and detach). */
abstract class Brick {
    abstract fun getView(): View

    open fun onBrickAttach() {}

    open fun onBrickDetach() {}

    /** The layout [id] inflated in [context], for a brick to build its view from. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> inflate(context: Context, @LayoutRes id: Int): T =
        LayoutInflater.from(context).inflate(id, null, false) as T
}
