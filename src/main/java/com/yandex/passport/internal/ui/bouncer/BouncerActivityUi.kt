package com.yandex.passport.internal.ui.bouncer

import android.widget.FrameLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.SlabSlot
import hostview.NestedActivityHostView
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope

internal class BouncerActivityUi(activity: BouncerActivity) : LayoutUi<FrameLayout>(activity) {
    /**
     * Both style values are zero, so the creator takes its plain branch, where
     * NestedActivityHostView has no case and falls to ViewFactory.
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
        // -1 is MATCH_PARENT for both width and height.
        view.layoutParams = FrameLayout.LayoutParams(-1, -1)
        return layout
    }
}
