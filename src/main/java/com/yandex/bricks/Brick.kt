package com.yandex.bricks

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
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

    /** Created and started as the brick is shown (attached); stopped and destroyed as it is hidden. */
    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onDestroy() {}

    open fun onSaveInstanceState(outState: Bundle) {}

    /** The result of an activity that the brick started, as its screen is handed it. */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** Starts [intent] from the brick's activity, whose result its screen hands back to [onActivityResult]. */
    @Suppress("DEPRECATION")
    fun startActivityForResult(intent: Intent, requestCode: Int) {
        var context = getView().context
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        resultWaiters[requestCode] = this
        context.startActivityForResult(intent, requestCode)
    }

    /** Shows the brick in place of [slotView]. */
    fun attachTo(slotView: BrickSlotView) = BrickSlot2(slotView).show(this)

    private var scope: CoroutineScope? = null

    /** Work of the brick while it is shown: on the main thread, cancelled once it is detached. */
    val brickScope: CoroutineScope get() = scope ?: MainScope().also { scope = it }

    fun brickScope(): CoroutineScope = brickScope

    internal fun attach() {
        onCreate(null)
        onStart()
        onBrickAttach()
    }

    internal fun detach() {
        resultWaiters.values.remove(this)
        onBrickDetach()
        onStop()
        onDestroy()
        scope?.cancel()
        scope = null
    }

    /** The layout [id] inflated in [context], for a brick to build its view from. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> inflate(context: Context, @LayoutRes id: Int): T =
        LayoutInflater.from(context).inflate(id, null, false) as T

    companion object {
        /** The shown brick that waits for the result of each request code it started an activity with. */
        private val resultWaiters = HashMap<Int, Brick>()

        /** Hands an activity's result to the brick that started it with [requestCode], if that brick is still shown. */
        fun deliverActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            resultWaiters.remove(requestCode)?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
