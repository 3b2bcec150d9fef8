/*
 * Lays out an error panel: a ConstraintLayout with a message container stacked above a details
 * container, both created and added at construction. The panel also gets a background colour, 20
 * dp side padding and a fixed id.
 */
package com.yandex.passport.internal.ui.bouncer.error

import android.app.Activity
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.dorvivex.darkside.dsl.views.layouts.constraint.b_2
import com.yandex.passport.R
import constraints.SideConnections
import units.Dimens
import viewext.ViewBackgrounds

internal class ErrorSlabUi(
    activity: Activity,
    val detailsLayout: ErrorSlabDetailsUi,
    val messageLayout: ErrorSlabMessageUi
) : b_2(activity) {
    val messageContainer = messageLayout.provideView().also { addToParent(it) } as LinearLayout
    val detailsContainer = detailsLayout.provideView().also { addToParent(it) } as ConstraintLayout

    override fun ConstraintSetBuilder.c() {
        w(detailsContainer) {
            // A width of 0 lets the view span between its start and end connections; -2 is
            // WRAP_CONTENT, so the height follows the content.
            width = 0
            height = -2

            v(
                x(SideConnections.sideToSide(Side.BOTTOM, Side.BOTTOM, this, 0), Dimens.dp(32)),
                SideConnections.sideToSide(Side.START, Side.START, this, 0),
                SideConnections.sideToSide(Side.END, Side.END, this, 0)
            )
        }

        // The message sits above the details block
        w(messageContainer) {
            width = 0
            height = -2

            // Top goes to the parent's top and bottom to the details block's top, so the message
            // is placed in the space left above the details.
            v(
                SideConnections.sideToSide(Side.TOP, Side.TOP, this, 0),
                connectTo(Pair(Side.BOTTOM, Side.TOP), detailsContainer),
                SideConnections.sideToSide(Side.START, Side.START, this, 0),
                SideConnections.sideToSide(Side.END, Side.END, this, 0),
            )
        }
    }

    override fun ConstraintLayout.e() {
        ViewBackgrounds.setBackgroundColorRes(this, R.color.passport_error_slab_background)
        val padding = Dimens.dp(20)
        // Only left and right padding change; the current top and bottom padding are kept.
        setPadding(padding, paddingTop, padding, paddingBottom)
        id = R.id.passport_zero_page
    }
}
