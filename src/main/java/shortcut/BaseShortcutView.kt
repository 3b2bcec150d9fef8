package shortcut

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import contextutils.getColorCompat

/**
 * A shortcut strip at the bottom of a sheet, [shortcutHeight] pixels high, behind which the sheet
 * shrinks; a tap on its content runs the primary action.
 */
abstract class BaseShortcutView(context: Context) : FrameLayout(context) {

    /** The colour shown behind the shortcut's content. */
    @ColorRes
    var backgroundColorResId: Int = 0
        set(value) {
            field = value
            setBackgroundColor(context.getColorCompat(value))
        }

    abstract val contentView: View

    abstract fun shortcutHeight(): Int

    abstract fun onPrimaryAction()

    abstract fun onSecondaryAction()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shortcutHeight(), Gravity.BOTTOM)
        contentView.setOnClickListener { onPrimaryAction() }
    }
}
