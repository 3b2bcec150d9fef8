/*
 * Shows a bottom sheet over a full-screen dim layer. Inflation happens in init, the sheet's
 * BottomSheetBehavior is wired in onAttachedToWindow, and onMeasure sizes the sheet's container
 * from an optional content height. Slides fade and move the dim layer, state changes toggle it and
 * shift the divider, and reaching the hidden state removes the view through dismiss. The lock,
 * touch offset and collapse only act after onAttachedToWindow has stored a
 * LockedBottomSheetBehavior.
 */
package ru.yandex.mobile.gasstations.view.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import common.color
import common.dimension
import androidx.core.view.ViewCompat
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.ui.LockedBottomSheetBehavior
import ru.elranor.utils.extensions.cornersRadius
import ru.elranor.utils.extensions.goneGlassAnimated
import ru.elranor.utils.extensions.setElevationResource
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import system.getNavigationBarHeight
import metrics.Dimens

open class DialogView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?,
) : BaseEditView(context, attr) {
    val tankerSdk = TankerSdk
    var onDismiss: () -> Unit = {}
    var onStateChanged: (Int) -> Unit = {}
    var behavior: LockedBottomSheetBehavior<LinearLayout>? = null
    /**
     * NONE means no height was set, so onMeasure gives the container the full height less the
     * navigation bar.
     */
    private var contentHeight: Int = NONE
    /**
     * Extra shift added to the dim layer while sliding and to the divider when expanded.
     */
    private val offsetPx = Dimens.dp2_5 * 16
    private val locationOnScreen = IntArray(2)

    /**
     * This is read in onAttachedToWindow and on each slide, not in init, so a subclass override
     * takes effect.
     */
    open val cornerRadiusDimenResId = R.dimen.tanker_contanier_radius_new

    /**
     * The sheet leaves its container, which detaches its content (its view models close): [animated] after a fade,
     * otherwise at once, so that it is gone before the sheet that replaces it comes.
     */
    open fun dismiss(animated: Boolean) {
        if (animated) goneGlassAnimated() else (parent as? ViewGroup)?.removeView(this)
        onDismiss.invoke()
    }

    /**
     * Does nothing while the behavior is missing or locked, or when the sheet is not fully
     * expanded.
     */
    open fun collapse() {
        if (behavior != null && !behavior!!.locked && behavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The library throws here unless scrollableView sits in a CoordinatorLayout with a
        // BottomSheetBehavior set on it.
        BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.scrollableView)).apply {
            isHideable = true
            skipCollapsed = true
            isFitToContents = true
            // The sheet starts hidden with no peek height, so nothing shows until its state is
            // changed.
            state = BottomSheetBehavior.STATE_HIDDEN
            peekHeight = 0

            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The offset nears 1 as the sheet opens, so the dim layer darkens as it rises;
                    // NaN falls back to fully clear.
                    findViewById<View>(R.id.dimmyView)
                        ?.alpha = if (slideOffset.isNaN()) 0f else slideOffset
                    if (!resources.getBoolean(R.bool.isLandscape)) {
                        findViewById<LinearLayout>(R.id.scrollableView).getLocationOnScreen(
                            locationOnScreen,
                        )
                        findViewById<View>(R.id.dimmyView).apply {
                            // The dim layer's bottom lands radius plus offset below the sheet's
                            // top, behind its rounded corners. For example, a sheet top at 1200, a
                            // view 2000 tall, a radius of 24 and an offset of 40 give -736, a
                            // bottom at 1264, when this view starts at screen y 0.
                            translationY = locationOnScreen[1] - this@DialogView.measuredHeight + cornerRadius + offsetPx
                        }
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    this@DialogView.onStateChanged.invoke(newState)
                    findViewById<View>(R.id.dimmyView)?.showIf(newState != BottomSheetBehavior.STATE_COLLAPSED)

                    // Hiding by swipe or by code ends here, so the view leaves its parent and
                    // onDismiss runs.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss(true)

                    // Dragging and settling states leave the divider where it was.
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> findViewById<View>(R.id.divider).translationY = offsetPx
                        BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                            findViewById<View>(R.id.divider).translationY = 0f
                        }
                    }
                }
            })
            // Stays null when the layout uses a plain BottomSheetBehavior, and then setScroll, the
            // touch offset and collapse have no effect.
            this@DialogView.behavior = this as? LockedBottomSheetBehavior<LinearLayout>
        }
        // Must run after behavior is stored, since it writes that behavior's lock.
        setScroll(true)

        findViewById<FrameLayout>(R.id.contentView).apply {
            cornersRadius = cornerRadiusDimenResId
            setElevationResource(R.dimen.tanker_shop_elevation)
        }
        // A tap on the dim layer dismisses with a fade without first hiding the sheet.
        findViewById<View>(R.id.dimmyView)?.setOnClickListener { dismiss(true) }
    }

    /**
     * Example: measured 2000 with a 120 navigation bar gives 1880, so a content height of 900
     * yields 900, while 2500 or NONE yields 1880. In landscape a width of 1000 gives the container
     * 600.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val displayHeight = measuredHeight - resources.getNavigationBarHeight()
        val hSpec =
            MeasureSpec.makeMeasureSpec(
                if (contentHeight < displayHeight && contentHeight != NONE) contentHeight else displayHeight,
                MeasureSpec.EXACTLY
            )
        // -1 marks portrait, where the parent's width spec passes through; an EXACTLY spec is
        // always positive.
        val w = if (resources.getBoolean(R.bool.isLandscape)) MeasureSpec.makeMeasureSpec(
            (measuredWidth * 0.6f).toInt(),
            MeasureSpec.EXACTLY
        ) else -1
        findViewById<CoordinatorLayout>(R.id.containerView).measure(
            w.takeIf { it > -1 } ?: widthMeasureSpec,
            hSpec,
        )
    }

    fun getContentHeight() = contentHeight

    fun setContentHeight(height: Int) {
        contentHeight = height
        // onMeasure still caps this at the display height.
        findViewById<CoordinatorLayout>(R.id.containerView).layoutParams.height = height
    }

    open fun setContent(view: View) {
        findViewById<FrameLayout>(R.id.contentView)?.removeAllViews()
        findViewById<FrameLayout>(R.id.contentView)?.addView(view)
    }

    fun setScrollableTopOffset(offset: Float) {
        behavior?.maxTouchOffset = offset
    }

    fun getScrollableTopOffset() = behavior?.maxTouchOffset ?: 0f

    fun setScroll(enabled: Boolean) {
        // INVISIBLE keeps the divider's space, so toggling scroll does not shift the layout.
        findViewById<View>(R.id.divider)?.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
        behavior?.locked = !enabled
    }

    fun setContentBackgroundColor(color: Int) = findViewById<FrameLayout>(R.id.contentView)
        .setBackgroundColor(context.color(color))

    private val cornerRadius: Float
        get() = context.dimension(cornerRadiusDimenResId)

    companion object {
        private const val NONE = -1
    }

    init {
        // View groups skip their own draw pass by default; this turns it back on.
        setWillNotDraw(false)
        LayoutInflater.from(context).inflate(R.layout.view_dialog, this)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The highest possible Z keeps the divider above the sheet's elevated content.
        ViewCompat.setZ(findViewById<View>(R.id.divider), Int.MAX_VALUE.toFloat())
    }
}
