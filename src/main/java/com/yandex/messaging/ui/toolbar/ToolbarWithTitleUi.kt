/*
 * Builds a messenger toolbar whose custom area holds one styled title text view. The view is
 * created once, at construction, with the toolbar text style and a fixed id. The customLayout
 * override then places it in the toolbar, sizes it, and sets its gravity and text.
 */
package com.yandex.messaging.ui.toolbar

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.FILL_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import contexts.ContextHelper
import com.yandex.bricks.Brick
import dagger.Lazy
import ru.yandex.mobile.gasstations.R
import viewdsl.IncludeTarget
import viewdsl.ChildScope

open class ToolbarWithTitleUi(activity: Activity, config: MessengerToolbarUi.ToolbarConfig, provider: Lazy<out Brick>?) : MessengerToolbarUi(activity, config, provider) {

    /**
     * Picks the title's gravity in customLayout: Start keeps text at the leading edge and
     * vertically centred, while Center centres it both ways.
     */
    enum class TitleAlign {
        Start, Center
    }

    /**
     * String resource for the title; when null, customLayout leaves the view's text unchanged.
     */
    val titleRes: Int? = null

    val titleAlign: TitleAlign = TitleAlign.Start

    /**
     * Wrapping ctx with the toolbar text style themes the view before any layout values are
     * applied.
     */
    val titleView: TextView = AppCompatTextView(ContextHelper.wrap(ctx, R.style.MessagingToolbar_Text)).also {
        it.id = R.id.messenger_toolbar_title
        // Attach to the enclosing layout when built inside one
        if (this is IncludeTarget) include(it)
    }

    override fun ChildScope<Toolbar.LayoutParams>.customLayout() {
        titleView {
            // The params start as wrap-content and are then widened, so the title fills the custom
            // area in both directions and gravity alone decides where the text sits.
            layoutParams = this@customLayout.layoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                width = FILL_PARENT
                height = FILL_PARENT
            }
            val gravity = when (titleAlign) {
                TitleAlign.Start -> Gravity.START or Gravity.CENTER_VERTICAL
                TitleAlign.Center -> Gravity.CENTER
            }
            this.gravity = gravity
            titleRes?.let { titleViewRes -> setText(titleViewRes) }
        }
    }
}
