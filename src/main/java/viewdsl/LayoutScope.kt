package viewdsl

import android.content.Context

/** Code that lays out a UI's views for [ctx]. */
interface LayoutScope {
    val ctx: Context
}
