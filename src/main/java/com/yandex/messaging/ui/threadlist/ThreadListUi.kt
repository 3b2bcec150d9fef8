/*
 * Builds a ConstraintLayout screen with four parts: a toolbar slot at the top, an audio player
 * slot and a RecyclerView beneath it, and a ViewStub for a zero-screen layout occupying the same
 * area as the list. Each view is created in a property initializer through its creator object with
 * style values (0, 0), given an id and added to the layout. applyConstraints then connects them to
 * each other. The zero-screen layout is inflated lazily on the first getZeroScreenView call, and
 * at that moment its panel and description are arranged for the current orientation.
 */
package com.yandex.messaging.ui.threadlist

import android.app.Activity
import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.yandex.bricks.BrickSlotWrapper
import com.yandex.dsl.views.layouts.constraint.ConstraintLayoutUi
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import constrainthelpers.ConstraintSides
import contexts.ContextHelper
import ru.yandex.mobile.gasstations.R

class ThreadListUi(act: Activity) : ConstraintLayoutUi(act) {
    /**
     * With (0, 0), RecyclerViewCreator returns RecyclerView(context, null). Turning off the item
     * animator stops change animations on items, and setHasFixedSize(true) tells the RecyclerView
     * that adapter content changes do not alter its own size.
     */
    val recyclerView = RecyclerViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).apply {
        // The id is set before addToLayout, so the view already carries it when added;
        // ConstraintSet connections address views by id.
        id = ru.yandex.mobile.gasstations.R.id.thread_list_recycler_view
        addToLayout(this)
        itemAnimator = null
        setHasFixedSize(true)
    }

    /**
     * With (0, 0), BrickSlotCreator1 yields BrickSlotView(context), and the wrapper holds that
     * view as the toolbar slot.
     */
    val toolbarSlot = BrickSlotWrapper(BrickSlotCreator1(ContextHelper.wrap(ctx, 0), 0, 0).apply {
        id = ru.yandex.mobile.gasstations.R.id.thread_list_toolbar
        addToLayout(this)
    })

    /**
     * BrickSlotCreator2 yields its own BrickSlotView(context) for the audio player slot, separate
     * from the toolbar's view.
     */
    val audioPlayerSlot = BrickSlotWrapper(BrickSlotCreator2(ContextHelper.wrap(ctx, 0), 0, 0).apply {
        id = ru.yandex.mobile.gasstations.R.id.thread_list_audio_player
        addToLayout(this)
    })

    /**
     * ViewStubCreator obtains this stub from CustomViewFactory. layoutResource must be set before
     * inflate, because inflate reads it to choose the layout.
     */
    val zeroScreenStub = ViewStubCreator(ContextHelper.wrap(ctx, 0), 0, 0).apply {
        id = ru.yandex.mobile.gasstations.R.id.thread_list_zeroscreen
        addToLayout(this)
        layoutResource = ru.yandex.mobile.gasstations.R.layout.msg_b_threadlist_zeroscreen
    }

    /**
     * The lazy wrapper makes the stub inflate at most once; after inflating, a ViewStub is
     * detached from its parent and a second inflate throws. The inflated root is cast to
     * ConstraintLayout, so the layout's root must be one.
     */
    private val zeroScreenView = lazy {
        (zeroScreenStub.inflate() as ConstraintLayout).also { applyZeroScreenConstraints(it) }
    }

    /**
     * Every connection uses a margin of 0. The audio player, the list and the zero-screen stub all
     * hang from the toolbar slot, so the toolbar is the vertical anchor of the screen.
     */
    override fun applyConstraints(builder: ConstraintSetBuilder) {
        // The toolbar's top, start and end are tied to the matching sides of this; its bottom is
        // left free.
        builder.invoke(toolbarSlot) {
            android.support.v4.media.a_2.i(this, "\$this\$invoke", 0, -2)
            builder.connect(
                ConstraintSides.connect(ConstraintSetBuilder.Side.TOP, ConstraintSetBuilder.Side.TOP, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, this, 0)
            )
        }
        // The audio player's top follows the toolbar's bottom, and its bottom is not connected.
        builder.invoke(audioPlayerSlot) {
            android.support.v4.media.a_2.i(this, "\$this\$invoke", 0, 0)
            builder.connect(
                connectTo(Pair(ConstraintSetBuilder.Side.TOP, ConstraintSetBuilder.Side.BOTTOM), toolbarSlot),
                ConstraintSides.connect(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, this, 0)
            )
        }
        // The list's top also hangs from the toolbar's bottom, not from the audio player, so the
        // player and the list share the same top edge. The list's bottom, start and end are tied
        // to this.
        builder.invoke(recyclerView) {
            android.support.v4.media.a_2.i(this, "\$this\$invoke", 0, 0)
            builder.connect(
                connectTo(Pair(ConstraintSetBuilder.Side.TOP, ConstraintSetBuilder.Side.BOTTOM), toolbarSlot),
                ConstraintSides.connect(ConstraintSetBuilder.Side.BOTTOM, ConstraintSetBuilder.Side.BOTTOM, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, this, 0)
            )
        }
        // These are the same four connections as the list, so the stub, and the layout that
        // replaces it on inflate, takes the list's area.
        builder.invoke(zeroScreenStub) {
            android.support.v4.media.a_2.i(this, "\$this\$invoke", 0, 0)
            builder.connect(
                connectTo(Pair(ConstraintSetBuilder.Side.TOP, ConstraintSetBuilder.Side.BOTTOM), toolbarSlot),
                ConstraintSides.connect(ConstraintSetBuilder.Side.BOTTOM, ConstraintSetBuilder.Side.BOTTOM, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, this, 0),
                ConstraintSides.connect(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, this, 0)
            )
        }
    }

    /**
     * The first call inflates the stub and applies the orientation constraints; later calls return
     * the same ConstraintLayout.
     */
    fun getZeroScreenView() = zeroScreenView.value

    // Landscape puts panel and description side by side, portrait stacks them
    fun applyZeroScreenConstraints(view: ConstraintLayout) {
        // clone copies the current constraints of the view's children, so only the connections set
        // below change.
        val set = ConstraintSet()
        set.clone(view)
        // ConstraintSet LEFT and RIGHT are absolute sides, unlike START and END, so the landscape
        // order does not flip under right-to-left layout direction.
        val bottom = androidx.constraintlayout.widget.ConstraintSet.BOTTOM
        val top = androidx.constraintlayout.widget.ConstraintSet.TOP
        val left = androidx.constraintlayout.widget.ConstraintSet.LEFT
        val right = androidx.constraintlayout.widget.ConstraintSet.RIGHT

        // Orientation is read when this method runs; within this class that happens only once, at
        // inflation.
        if (root().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, the panel fills the space from the parent's left edge to the vertical
            // guideline and the full height.
            set.connect(R.id.panel, left, ConstraintSet.PARENT_ID, left)
            set.connect(R.id.panel, right, R.id.vertical_guideline, right)
            set.connect(R.id.panel, top, ConstraintSet.PARENT_ID, top)
            set.connect(R.id.panel, bottom, ConstraintSet.PARENT_ID, bottom)

            set.connect(R.id.description, left, R.id.vertical_guideline, right)
            set.connect(R.id.description, right, ConstraintSet.PARENT_ID, right)
            set.connect(R.id.description, top, ConstraintSet.PARENT_ID, top)
            set.connect(R.id.description, bottom, ConstraintSet.PARENT_ID, bottom)
        } else {
            // In portrait, the panel spans the full width and its bottom meets the top of the
            // horizontal guideline.
            set.connect(R.id.panel, left, ConstraintSet.PARENT_ID, left)
            set.connect(R.id.panel, right, ConstraintSet.PARENT_ID, right)
            set.connect(R.id.panel, top, ConstraintSet.UNSET, top)
            set.connect(R.id.panel, bottom, R.id.horizontal_guideline, top)

            set.connect(R.id.description, left, ConstraintSet.PARENT_ID, left)
            set.connect(R.id.description, right, ConstraintSet.PARENT_ID, right)
            // The description starts at the bottom of the horizontal guideline and spans the full
            // width.
            set.connect(R.id.description, top, R.id.horizontal_guideline, bottom)
            set.connect(R.id.description, bottom, ConstraintSet.UNSET, bottom)
        }

        // applyTo writes the modified set back onto the view's children; without it, the
        // connections above have no effect.
        set.applyTo(view)

    }

}
