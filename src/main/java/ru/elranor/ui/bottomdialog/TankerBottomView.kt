package ru.elranor.ui.bottomdialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.annotation.DimenRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import ru.elranor.ui.LockedBottomSheetBehavior
import ru.yandex.mobile.gasstations.R

/**
 * A full-window host for a bottom sheet: the sheet ([R.id.bottomDialog]) holds the content and
 * slides in from the bottom; [R.id.additionalContent] sits above it at the top.
 */
class TankerBottomView(context: Context) : CoordinatorLayout(context) {

    var onStateChanged: (Int) -> Unit = TankerBottomViewOnStateChanged
    var onSlide: (Float) -> Unit = TankerBottomViewOnSlide
    var onCollapsed: () -> Unit = TankerBottomViewOnCollapsed

    private val additionalContent = FrameLayout(context).apply { id = R.id.additionalContent }
    private val contentContainer = FrameLayout(context)
    private val sheet = CoordinatorLayout(context).apply {
        id = R.id.bottomDialog
        addView(contentContainer, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // The grabber over the sheet's content; a screen may hide it.
        val density = resources.displayMetrics.density
        addView(View(context).apply {
            id = R.id.divider
            setBackgroundColor(0xFFC8CCD2.toInt())
        }, CoordinatorLayout.LayoutParams((36 * density).toInt(), (4 * density).toInt()).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = (8 * density).toInt()
        })
    }

    @Suppress("UNCHECKED_CAST")
    private val behavior = TankerBottomViewBottomSheetBehaviour(this).invoke() as LockedBottomSheetBehavior<View>

    init {
        addView(additionalContent, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { gravity = Gravity.TOP })
        addView(sheet, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { behavior = this@TankerBottomView.behavior })
        setContentCornerRadius(0)
    }

    var behaviorState: Int
        get() = behavior.state
        set(value) {
            behavior.state = value
        }

    /** While set, the sheet can't be dragged, and Back does not close the dialog. */
    var scrollLock: Boolean
        get() = behavior.locked
        set(value) {
            behavior.locked = value
        }

    /** Only a drag that starts within [offset] pixels of the sheet's top moves it. */
    fun setScrollableTopOffset(offset: Float) {
        behavior.maxTouchOffset = offset
    }

    /** Rounds the sheet's top corners by the dimension [radius] (0: square). */
    fun setContentCornerRadius(@DimenRes radius: Int) {
        val px = if (radius == 0) 0f else resources.getDimension(radius)
        val background = TypedValue().also {
            context.theme.resolveAttribute(android.R.attr.colorBackground, it, true)
        }.data
        sheet.background = GradientDrawable().apply {
            setColor(background)
            cornerRadii = floatArrayOf(px, px, px, px, 0f, 0f, 0f, 0f)
        }
    }

    /** Replaces the sheet's background (null: none, the content draws its own). */
    fun setContentBackground(background: Drawable?) {
        sheet.background = background
    }

    fun setContent(view: View) {
        contentContainer.removeAllViews()
        contentContainer.addView(view)
    }
}
