package viewdsl

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** A layout built in code, whose children take layout params of type [LP]. */
interface ChildScope<LP : ViewGroup.LayoutParams> {

    val ctx: Context get() = (this as View).context

    fun createLayoutParams(width: Int, height: Int): LP

    fun layoutParams(width: Int, height: Int): LP = createLayoutParams(width, height)

    /** Adds [view] here unless it already has a parent, then runs [init] on it. */
    fun <V : View> addChild(view: V, init: V.() -> Unit = {}): V {
        if (view.parent == null) (this as ViewGroup).addView(view)
        view.init()
        return view
    }

    /** `view { ... }` inside a layout's block: the view becomes a child of the layout. */
    operator fun <V : View> V.invoke(init: V.() -> Unit): V = addChild(this, init)

    fun View.lparams(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
        layoutParams = createLayoutParams(width, height)
    }

    fun View.layoutParams(init: LP.() -> Unit) {
        layoutParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply(init)
    }
}
