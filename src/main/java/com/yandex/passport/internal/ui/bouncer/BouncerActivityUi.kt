/*
 * Builds the bouncer screen's root: a FrameLayout whose single child, the slot's view, is
 * stretched to fill it; that view is created once, when the UI object is constructed.
 */
package com.yandex.passport.internal.ui.bouncer

import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.SlabSlot
import hostview.NestedActivityHostView
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope

internal class BouncerActivityUi(activity: BouncerActivity) : LayoutUi<FrameLayout>(activity) {
    /**
     * Both style arguments are 0, so SlotViewCreator takes its unstyled branch, which lists no
     * NestedActivityHostView case; the view therefore comes from ViewFactory.create.
     */
    val slot = SlabSlot(
        SlotViewCreator.invoke<NestedActivityHostView>(ctx, 0, 0).also { view ->
            val owner: Any = this
            if (owner is ViewBuilderOwner) owner.addToParent(view)
        }
    )

    override fun ViewScope.createView(): FrameLayout {
        val context = ctx
        val layout = FrameLayout(context)
        if (this is ViewBuilderOwner) this.addToParent(layout)
        // The slot's view fills the whole root layout
        val view = slot.view
        layout.addView(view)
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return layout
    }
}
