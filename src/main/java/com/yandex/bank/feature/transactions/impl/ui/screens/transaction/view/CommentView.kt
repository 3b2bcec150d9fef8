/*
 * Shows a transaction comment as text in one of two looks: short, capped at two lines with an
 * ending ellipsis, or full, uncapped and centred. Callers pass a State to bindState, which sets
 * padding and line rules by comment type, then text color, a tinted background and the text.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.ext.view.setTextColor
import dimensions.dpToPx
import ru.yandex.mobile.gasstations.R

internal class CommentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        // Wrap-content defaults, which a parent may replace when the view is added.
        layoutParams = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )

        setTextAppearance(R.style.Widget_Bank_Text_Body2)
    }

    fun applyPadding(verticalPaddingDp: Int, horizontalPaddingDp: Int) {
        // setPadding takes pixels, so both dp values are converted first; the vertical value goes
        // to top and bottom, the horizontal one to left and right.
        val verticalPaddingPx = dpToPx(verticalPaddingDp)
        val horizontalPaddingPx = dpToPx(horizontalPaddingDp)

        val lp = layoutParams
        setPadding(
            horizontalPaddingPx,
            verticalPaddingPx,
            horizontalPaddingPx,
            verticalPaddingPx
        )
        // Re-apply layout params
        layoutParams = lp
    }

    fun bindState(state: State) {
        when (state.commentType) {
            State.CommentType.SHORT -> {
                applyPadding(
                    verticalPaddingDp = 12,
                    horizontalPaddingDp = 16
                )
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 2
            }
            State.CommentType.FULL -> {
                applyPadding(
                    verticalPaddingDp = 16,
                    horizontalPaddingDp = 20
                )
                gravity = Gravity.CENTER_HORIZONTAL
                ellipsize = null
                // Int.MAX_VALUE lifts the two-line cap left by an earlier SHORT bind.
                maxLines = Int.MAX_VALUE
            }
        }

        val backgroundColor = state.backgroundColor
        setTextColor(state.textColor)

        // Mutating before tinting keeps the tint on this view's copy rather than on shared
        // drawable state.
        background = m.a_2.a(context, R.drawable.bank_sdk_comment_background)!!
            .mutate()
            .apply {
                setTint(backgroundColor.getColor(context))
            }

        text = state.text
    }

    data class State(
        val commentType: CommentType,
        val text: String,
        val backgroundColor: ColorModel,
        val textColor: ColorModel
    ) {
        enum class CommentType {
            SHORT,
            FULL
        }
    }
}
