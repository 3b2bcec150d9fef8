/*
 * View helpers for IME inset padding, visibility, showing and hiding the keyboard, finding the
 * host Activity, detaching from the parent, rounded outlines and elevation. The visibility toggles
 * all go through setVisible, setInvisible and setGone, and setElevationRes resolves a dimension
 * before passing it to setConditionalElevation.
 */
package ru.elranor.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import sdk.isAtLeastQ
import theme.getDimension
import theme.isNightMode

fun View.applyBottomInsetPadding(view: View, windowInsets: WindowInsets): WindowInsets {
    // From API R on, the IME inset's bottom is added to the existing bottom padding (16 + 300 =
    // 316); on older versions the padding is left unchanged, and the insets are returned either
    // way.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val insetsCompat = windowInsets.getInsets(WindowInsets.Type.ime())
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + insetsCompat.bottom)
    }
    return windowInsets
}

fun View.disableForceDark() {
    if (isAtLeastQ()) isForceDarkAllowed = false
}

internal fun View.getActivity(): Activity? {
    var ctx: Context = context
    // Follows base contexts through ContextWrapper layers until an Activity turns up; a context
    // that is not a wrapper ends the search with null.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

internal fun EditText.hideKeyboard() {
    // Any exception from the service lookup or the hide call is ignored.
    try {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(this.windowToken, 0)
    } catch (e: Throwable) {
        // Ignore
    }
}

fun View.removeFromParent() {
    try {
        (parent as? ViewGroup)?.let {
            // Removes the view only when the parent actually holds it; exceptions are swallowed.
            if (it.childCount > 0 && it.containsChild(this)) {
                it.removeView(this)
            }
        }
    } catch (error: Throwable) {
        // Ignore
    }
}

internal fun View.setRoundedOutline(@DimenRes radius: Int) {
    clipToOutline = true
    outlineProvider = object: ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // The radius is resolved on each outline request; the rectangle reaches radiusPx below
            // the view, so with height 100 and radius 16 it spans 0 to 116 and only the top
            // corners appear rounded.
            val radiusPx = context.resources.getDimensionPixelSize(radius)
            outline?.setRoundRect(
                0,
                0,
                view!!.width,
                view.height + radiusPx,
                radiusPx.toFloat(),
            )
        }
    }
}

internal fun View.setConditionalElevation(@Px value: Float) {
    // Elevation applies only in night mode; otherwise it is forced to 0.
    if (context.isNightMode()) {
        ViewCompat.setElevation(this, value)
    } else {
        ViewCompat.setElevation(this, 0f)
    }
}

/**
 * False keeps the view's layout space, unlike setVisibleIf, which uses gone.
 */
fun <T : View> T.setVisibleOrInvisible(value: Boolean) {
    if (value) {
        setVisible()
    } else {
        setInvisible()
    }
}

fun <T : View> T.setVisibleIf(value: Boolean) {
    if (value) {
        setVisible()
    } else {
        setGone()
    }
}

/**
 * Only ever hides; false leaves visibility unchanged.
 */
fun <T : View> T.setGoneIf(value: Boolean) {
    if (value) {
        setGone()
    }
}

internal fun EditText.showKeyboard() {
    // Focus is requested first so that showSoftInput has a focused view to show the keyboard for.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun ViewGroup.containsChild(child: View): Boolean {
    return indexOfChild(child) != -1
}

/**
 * Yields children lazily in index order, over a range fixed by childCount at call time.
 */
internal fun ViewGroup.children(): Sequence<View> =
    (0 until childCount).asSequence().map { getChildAt(it) }

fun View.getString(@StringRes id: Int) = context.getString(id)

fun View.getString(@StringRes id: Int, vararg args: Any) = context.getString(id, *args)

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.setElevationRes(@DimenRes value: Int) {
    setConditionalElevation(getDimension(context, value))
}

fun View.setVisible() {
    visibility = View.VISIBLE
}
