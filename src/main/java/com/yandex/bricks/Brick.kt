package com.yandex.bricks

import android.view.View

/** A piece of a screen: its view, and the work it does while it is shown (between attach and detach). */
abstract class Brick {
    abstract fun getView(): View

    open fun onBrickAttach() {}

    open fun onBrickDetach() {}
}
