package viewdsl

import android.content.Context
import android.view.View
import android.view.ContextThemeWrapper

/** Code that builds views for a context. */
interface ViewScope {
    val ctx: Context
}

/** A UI built in code, whose whole view tree hangs from [root]. */
interface ViewRoot<V : View> {
    val ctx: Context
    val root: V
}

/** Builds views of a given class for [ctx]. */
class ViewHelper(val ctx: Context) {
    fun <V : View> create(type: Class<V>, context: Context = ctx, id: Int = View.NO_ID, theme: Int = 0): V {
        val themed = if (theme == 0) context else ContextThemeWrapper(context, theme)
        return type.getConstructor(Context::class.java).newInstance(themed).also {
            if (id != 0) it.id = id
        }
    }
}

/** A new [V] for [context], with [id] (0: none) and the [theme] style overlay (0: none). */
inline fun <reified V : View> ViewScope.createView(context: Context = ctx, id: Int = 0, theme: Int = 0): V =
    ViewHelper(ctx).create(V::class.java, context, id, theme)
