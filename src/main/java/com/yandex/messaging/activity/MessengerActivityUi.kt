/*
 * Builds the messenger activity's view tree: a root layout filled by a frame, which in turn is
 * filled by a fragment container; both inner views are created eagerly as properties, and layout()
 * only places the frame into the root.
 */
package com.yandex.messaging.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.FrameLayoutUi
import com.yandex.dsl.views.layouts.frameLayout
import com.yandex.dsl.views.setBackgroundAttr

import container.FragmentContainerLayout

import ru.yandex.mobile.gasstations.R

import viewdsl.LayoutScope

class MessengerActivityUi(ctx: Context) : LayoutUi(ctx) {
    val fragmentContainer: FragmentContainerLayout = FragmentContainerLayout(ctx)

    /**
     * Declared after fragmentContainer because its builder adds that view, and Kotlin initializes
     * properties in declaration order; swapping the two would hand the builder a field that has
     * not been set yet.
     */
    val bottomsheetContainer: FrameLayoutUi = frameLayout {
        id = R.id.bottomsheet_container
        fragmentContainer {
            id = R.id.fragment_container
            isClickable = true // Consumes touch events so they don't reach the parent view
            layoutParams { width = ViewGroup.LayoutParams.MATCH_PARENT; height = ViewGroup.LayoutParams.MATCH_PARENT }
        }
    }

    /**
     * The prebuilt frame becomes the root's child, stretched to fill it in both directions.
     */
    override fun LayoutScope.layout(): View = messengerRootLayout {
        fitsSystemWindows = false

        setBackgroundAttr(R.attr.messagingCommonBackgroundColor)

        bottomsheetContainer {
            layoutParams {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }
}
