package slabviews

import android.content.Context
import android.widget.ProgressBar
import com.dorvivex.darkside.slab.LayoutSlab
import viewdsl.ViewRoot

/** What a slot shows while its screen waits: a progress wheel. */
fun createSlotContent(context: Context) = LayoutSlab(object : ViewRoot<ProgressBar> {
    override val ctx = context
    override val root = ProgressBar(context)
})
