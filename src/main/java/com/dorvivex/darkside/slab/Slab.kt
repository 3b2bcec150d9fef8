package com.dorvivex.darkside.slab

import android.content.Context
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import viewdsl.ViewRoot

/** A piece of UI with its own views ([layout]) that renders data of type [D]; it is shown by putting it in a [SlabSlot]. */
abstract class Slab<D> {
    abstract val layout: ViewRoot<out View>

    val view: View get() = layout.root

    private val scope = MainScope()

    open suspend fun render(data: D) {}

    /** Called when the slab leaves its slot. */
    open fun onDetach() {}

    /** Renders [data] on the main thread, at once when called there. */
    fun bind(data: D) {
        scope.launch(Dispatchers.Main.immediate) { render(data) }
    }
}

/** A slab that only shows the views of [layout]. */
class LayoutSlab(override val layout: ViewRoot<out View>) : Slab<Unit>()

/** A slab that shows nothing. */
class EmptySlab(context: Context) : Slab<Unit>() {
    override val layout = object : ViewRoot<View> {
        override val ctx = context
        override val root = View(context)
    }
}
