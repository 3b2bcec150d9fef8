package com.yandex.passport.internal.ui.bouncer.roundabout

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.Slab
import com.dorvivex.darkside.slab.SlabSlot
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.report.reporters.ReporterBase
import com.yandex.passport.internal.ui.bouncer.BouncerWishSource
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AddNewItem
import metrics.Dimens
import slots.SlotView
import viewdsl.ViewScope

/** The account list on a screen of its own. */
internal class RoundaboutFullscreenUi(context: Context) : LayoutUi<FrameLayout>(context) {
    val contentSlot = SlabSlot(SlotView(context))

    override fun ViewScope.createView() = FrameLayout(ctx).apply {
        setBackgroundColor(0xFFFFFFFF.toInt())
        addView(contentSlot.view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

/** The account list as a sheet over a dimmed screen; a tap on the dim closes it. */
internal class RoundaboutBottomsheetUi(context: Context) : LayoutUi<CoordinatorLayout>(context) {
    val contentSlot = SlabSlot(SlotView(context).apply {
        setBackgroundColor(0xFFFFFFFF.toInt())
        isClickable = true
    })
    val bottomSheetBehavior = BottomSheetBehavior<View>()

    override fun ViewScope.createView() = CoordinatorLayout(ctx).apply {
        setBackgroundColor(0x66000000)
        addView(contentSlot.view, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { behavior = bottomSheetBehavior })
    }
}

/** The list with its close button and hint. */
internal class RoundaboutInnerSlab(private val ui: RoundaboutInnerUi, private val wishSource: BouncerWishSource) :
    Slab<BouncerModel.Roundabout>() {
    override val layout = ui

    override suspend fun render(data: BouncerModel.Roundabout) {
        ui.closeButton.setOnClickListener { wishSource.emit(BouncerWish.Cancel) }
    }
}

/** Puts the rows in the list, with the row that adds an account last. */
internal class RoundaboutItemsSink(private val adapter: RoundaboutAdapter) {
    fun submit(items: List<Any>, commitCallback: Runnable) = adapter.submitList(items + AddNewItem, commitCallback)
}

/** Turns the picker's accounts into the list's rows. */
internal class RoundaboutAccountProcessing(
    val scopes: CoroutineDispatchers,
    val analyticsReporter: ReporterBase,
    val markNotificationsRepository: RoundaboutItemsSink,
)

/** Keeps the rows of the list apart. */
internal class TaskExecutor(context: Context) : RecyclerView.ItemDecoration() {
    private val gap = Dimens.dp(4)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, gap, 0, gap)
    }
}

/** The size of a row's icon. */
internal object Badge2 {
    val size: Int get() = Dimens.dp(32)
}
