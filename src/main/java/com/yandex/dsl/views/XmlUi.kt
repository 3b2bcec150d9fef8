package com.yandex.dsl.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import screen.ScreenUi

/** A screen's views inflated from the layout [layoutRes]. */
open class XmlUi<V : View>(val context: Context, @LayoutRes layoutRes: Int) : ScreenUi {
    @Suppress("UNCHECKED_CAST")
    override val root: V = LayoutInflater.from(context).inflate(layoutRes, null, false) as V

    fun <T : View> findViewById(id: Int): T = root.findViewById(id)

    /** Finds the views of [root] by id. */
    val viewFinder = ViewFinder(root)

    class ViewFinder(private val root: View) {
        fun find(id: Int): View = root.findViewById(id)
    }
}
