/*
 * Builds one horizontal row: an icon of fixed size followed by a single-line title, drawn on an
 * account background drawable. Both child views are created as fields when the object is
 * constructed, each through a creator called with zero style arguments. createView then places
 * them in the row in that order and gives each its layout params. The icon and title fields are
 * therefore expected to be set before the row is assembled.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.updatePadding
import androidx.core.view.updatePaddingRelative
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.dsl.views.layouts.HorizontalLayout
import com.yandex.passport.R
import com.yandex.passport.internal.ui.bouncer.roundabout.Badge2
import metrics.Dimens.dp
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope

class BadgedPhonishUi(context: Context) : LayoutUi<LinearLayout>(context) {
    /**
     * Runs on the root row and only sets its background drawable.
     */
    override fun LinearLayout.onRootCreated() {
        (this as LinearLayout).setBackgroundResource(R.drawable.passport_roundabout_account)
    }

    /**
     * With both style arguments zero, ImageViewCreator takes its unstyled chain and returns an
     * AppCompatImageView.
     */
    val icon: ImageView = ImageViewCreator(ctx, 0, 0).also { view ->
        // Hands the created view to the builder when this UI is one.
        (this as? ViewBuilderOwner)?.addToParent(view)
    }.apply {
        setImageResource(R.drawable.passport_icon_user_unknown)
        // End and bottom padding of 4dp shrink the drawing area inside the square set in
        // createView, so the image sits toward the top-start corner.
        updatePaddingRelative(end = dp(4))
        updatePadding(bottom = dp(4))
    }

    /**
     * Same zero-style creation; TextViewCreator returns an AppCompatTextView here.
     */
    val title: TextView = TextViewCreator(ctx, 0, 0).also { view ->
        (this as? ViewBuilderOwner)?.addToParent(view)
    }.apply {
        id = R.id.passport_roundabout_phonish_title
        setTextAppearance(android.R.style.TextAppearance_Material_Body1)
        // Single line plus end ellipsizing cuts a long title with an ellipsis instead of wrapping
        // it.
        ellipsize = TextUtils.TruncateAt.END
        isSingleLine = true
    }

    override fun ViewScope.createView(): LinearLayout {
        val layout = HorizontalLayout(ctx)
        (this as? ViewBuilderOwner)?.addToParent(layout)
        return layout.apply {
            orientation = LinearLayout.HORIZONTAL

            icon {
                // The WRAP_CONTENT sizes passed here are replaced below; the cast expects
                // LinearLayout.LayoutParams and fails at runtime on any other type.
                val params = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                (params as LinearLayout.LayoutParams).apply {
                    // A square of Badge2.size with 12dp margins on every side makes the row at
                    // least Badge2.size plus 24dp tall.
                    height = Badge2.size
                    width = Badge2.size
                    marginStart = dp(12)
                    marginEnd = dp(12)

                    topMargin = dp(12)
                    bottomMargin = dp(12)
                }
                layoutParams = params
            }

            title {
                val params = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                (params as LinearLayout.LayoutParams).apply {
                    marginEnd = dp(12)

                    // A MATCH_PARENT width in a horizontal row takes the width left after the icon
                    // and its margins, so the title ellipsizes 12dp before the row's end.
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    // Layout gravity centres the title vertically against the taller icon.
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                layoutParams = params
            }
        }
    }
}
