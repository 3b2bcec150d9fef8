package ru.elranor.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import ru.yandex.mobile.gasstations.R

fun View.show() {
    visibility = View.VISIBLE
}

fun View.show(visible: Boolean) = showIf(visible)

fun View.hide() {
    visibility = View.GONE
}

/** VISIBLE when [condition] holds, GONE otherwise. */
fun View.showIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

fun View.hideIf(condition: Boolean) = showIf(!condition)

fun View.setVisible(visible: Boolean) = showIf(visible)

fun View.visible(visible: Boolean = true) = showIf(visible)

var View.visible: Boolean
    @JvmName("isVisibleProperty") get() = visibility == View.VISIBLE
    @JvmName("setVisibleProperty") set(value) = showIf(value)

fun View.makeVisible() = show()

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.makeGone() = hide()

fun View.gone() = hide()

fun View.showView() = show()

fun View.hideView() = hide()

fun View.visibleIf(condition: Boolean) = showIf(condition)

fun View.visibleOrGone(visible: Boolean) = showIf(visible)

fun View.setVisibleOrGone(visible: Boolean) = showIf(visible)

fun View.setShownIf(condition: Boolean) = showIf(condition)

fun View.setShown(shown: Boolean) = showIf(shown)

fun View.toggleVisibility(visible: Boolean) = showIf(visible)

fun View.visibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/** Shows the view and lets it take clicks, or hides it and drops them. */
fun View.clickableVisible(visible: Boolean) {
    showIf(visible)
    isClickable = visible
}

fun View.enable(enabled: Boolean = true) {
    isEnabled = enabled
}

fun View.disable() = enable(false)

fun View.enableIf(condition: Boolean) = enable(condition)

/** True when the view and all its parents are visible and some part of it lies on the screen. */
fun View.isShownOnScreen(): Boolean = isShown && getGlobalVisibleRect(Rect())

fun View.isVisibleToUser(): Boolean = isShownOnScreen()

fun View.remove() = removeFromParent()

/** The activity this view's context wraps, or null. */
fun View.findActivity(): Activity? {
    var ctx: Context = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

fun ViewGroup.childViews(): List<View> = (0 until childCount).map { getChildAt(it) }

/** [root] and every view below it, depth first. */
fun descendants(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is ViewGroup) {
        for (i in 0 until root.childCount) yieldAll(descendants(root.getChildAt(i)))
    }
}

fun TextView.strikeThrough() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

fun EditText.clearError() {
    error = null
}

fun View.getStringRes(@StringRes id: Int): String = context.getString(id)

fun View.textOf(@StringRes id: Int): String = context.getString(id)

fun View.stringOf(@StringRes id: Int, vararg args: Any): String = context.getString(id, *args)

fun View.string(@StringRes id: Int): String = context.getString(id)

fun View.getStringOf(@StringRes id: Int): String = context.getString(id)

fun View.getFormattedString(@StringRes id: Int, vararg args: Any): String = context.getString(id, *args)

fun View.getStringWithArg(@StringRes id: Int, arg: Any): String = context.getString(id, arg)

fun View.setElevationResource(@DimenRes id: Int) = setElevationRes(id)

fun View.setElevation(@DimenRes id: Int) = setElevationRes(id)

fun View.applyElevation(@DimenRes id: Int) = setElevationRes(id)

/** Applies an elevation already in pixels. */
fun View.applyElevation(elevationPx: Float) = setConditionalElevation(elevationPx)

/** Rounds all four corners by the dimension [id]. */
fun View.applyCornerRadius(@DimenRes id: Int) {
    val radius = resources.getDimension(id)
    clipToOutline = true
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}

fun View.setCornerRadius(@DimenRes id: Int) = applyCornerRadius(id)

fun View.setCornerRadiusRes(@DimenRes id: Int) = applyCornerRadius(id)

/** The corner radius as a dimension resource id; setting it rounds the view. */
var View.cornersRadius: Int
    @DimenRes get() = (getTag(R.id.kit_corners_radius) as? Int) ?: 0
    set(@DimenRes value) {
        setTag(R.id.kit_corners_radius, value)
        applyCornerRadius(value)
    }

/** Fades the view out and then removes it from the layout. */
fun View.goneGlassAnimated() {
    animate().alpha(0f).withEndAction {
        hide()
        alpha = 1f
        (parent as? ViewGroup)?.removeView(this)
    }.start()
}

/** A spinner turns while it is shown (see TankerCircularProgressView), so spinning is its visibility. */
fun View.setSpinning(spinning: Boolean) = showIf(spinning)
