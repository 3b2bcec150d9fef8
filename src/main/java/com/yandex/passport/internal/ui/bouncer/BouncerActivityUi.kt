package com.yandex.passport.internal.ui.bouncer

import android.view.View
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.dsl.views.layouts.b_2
import com.dorvivex.darkside.slab.SlabSlot
import hostview.NestedActivityHostView
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope

internal class BouncerActivityUi(activity: BouncerActivity) : LayoutUi(activity) {
    /**
     * Both style values are zero, so the creator takes its plain branch, where
     * NestedActivityHostView has no case and falls to ViewFactory.
     */
    val slot = SlabSlot(
        SlotViewCreator.invoke<NestedActivityHostView>(a, 0, 0).also { view ->
            val owner: Any = this
            if (owner is ViewBuilderOwner) owner.addToParent(view)
        }
    )

    override fun ViewScope.d(): View {
        val context = (this as LayoutUi).a
        val layout = b_2(context)
        if (this is ViewBuilderOwner) this.addToParent(layout)
        // The slot's view fills the whole root layout
        val view = slot.a
        layout.addToParent(view)
        // -1 is MATCH_PARENT for both width and height.
        view.layoutParams = layout.b(-1, -1)
        return layout
    }
}
