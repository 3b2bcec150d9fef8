/*
 * Builds a ConstraintLayout screen with a close button in the top-end corner, a slot view and a
 * hint text centred near the top, and a list below the hint that is filled by the given adapter.
 * Each view is created and added to the layout in its property initializer, and constraints() then
 * places them against the parent and against each other. Only the list depends on another view,
 * since its top is tied to the hint's bottom. A flag read once at construction decides whether the
 * list gets a TaskExecutor decoration.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintLayoutUi
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.dorvivex.darkside.slab.SlabSlot
import com.yandex.passport.R
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.flags.Flags
import constraintutil.ConstraintHelpers
import slots.SlotView
import metrics.Dimens
import viewdsl.createView

internal class RoundaboutInnerUi(
    activity: Activity,
    roundaboutAdapter: RoundaboutAdapter,
    flagsRepository: FlagRepository
) : ConstraintLayoutUi(activity) {
    /**
     * The block ends with this so that recyclerView holds the RecyclerView itself; without it,
     * with would return the value of the preceding if expression.
     */
    val recyclerView = with(createView<RecyclerView>(ctx, 0, 0)) {
        addToLayout(this)
        adapter = roundaboutAdapter
        layoutManager = LinearLayoutManager(ctx)
        // The decoration is added only when ROUNDABOUT_EXECUTOR_DISABLED reads false.
        if (!flagsRepository.get(Flags.ROUNDABOUT_EXECUTOR_DISABLED)) {
            addItemDecoration(TaskExecutor(ctx))
        }
        this
    }

    val closeButton = createView<ImageView>(ctx, 0, 0).apply {
        addToLayout(this)
        contentDescription = context.resources.getString(R.string.passport_roundabout_close_button_description)
        setImageResource(R.drawable.passport_roundabout_close)
        setBackgroundResource(R.drawable.passport_roundabout_ripple_unbound)
    }

    /**
     * let returns the SlabSlot wrapping the SlotView, so the property's type is SlabSlot and
     * constraints() reaches the view through slot.view.
     */
    val slot = createView<SlotView>(ctx, 0, 0).let {
        addToLayout(it)
        SlabSlot(it)
    }

    val selectHint = createView<TextView>(ctx, 0, 0).apply {
        addToLayout(this)
        setText(R.string.passport_accounts_select_text_to_enter)
        setTextAppearance(android.R.style.TextAppearance_Material_Body1)
        gravity = Gravity.CENTER
        // Sets 24 dp padding on the start and end while keeping the current top and bottom
        // padding.
        Dimens.dp(24).let { setPadding(it, paddingTop, it, paddingBottom) }
    }

    override fun ConstraintSetBuilder.constraints() {
        // A 44 dp square placed 12 dp in from the parent's top and end edges.
        closeButton.constrain {
            width(Dimens.dp(44))
            height(Dimens.dp(44))
            connect(
                margin(ConstraintHelpers.connectSides(Side.TOP, Side.TOP, this, 0), Dimens.dp(12)),
                margin(ConstraintHelpers.connectSides(Side.END, Side.END, this, 0), Dimens.dp(12))
            )
        }
        // Tying both start and end to the parent centres the slot horizontally, 36 dp below the
        // top.
        slot.view.constrain {
            width(WRAP_CONTENT)
            height(WRAP_CONTENT)
            connect(
                margin(ConstraintHelpers.connectSides(Side.TOP, Side.TOP, this, 0), Dimens.dp(36)),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0)
            )
        }
        // The hint sits 88 dp below the parent's top and is centred horizontally the same way.
        selectHint.constrain {
            width(WRAP_CONTENT)
            height(WRAP_CONTENT)
            connect(
                margin(ConstraintHelpers.connectSides(Side.TOP, Side.TOP, this, 0), Dimens.dp(88)),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0)
            )
        }
        // With both top and bottom constrained, height WRAP_CONTENT and its height constrained, the
        // list is placed between the hint and the parent bottom, and no taller than that space.
        recyclerView.constrain {
            // MATCH_CONSTRAINT stretches the list across the full width between its start and end
            // constraints.
            width(MATCH_CONSTRAINT)
            height(WRAP_CONTENT)
            constrainedHeight(recyclerView.id, true)
            connect(
                // The list starts right below the hint text.
                margin(sidesTo(Side.TOP to Side.BOTTOM, selectHint), Dimens.dp(16)),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0),
                ConstraintHelpers.connectSides(Side.BOTTOM, Side.BOTTOM, this, 0)
            )
        }
    }
}
