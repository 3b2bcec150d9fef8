/*
 * Extension helpers bind Text and ColorModel values to a TextView, turn on marquee scrolling, and
 * render a Text as HTML spans. The HTML path accepts a postprocessor, and boldToMediumStyle
 * supplies one that swaps bold StyleSpans for the medium typeface.
 */
package com.yandex.bank.core.utils.ext.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.getSpans
import androidx.core.content.ContextCompat
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.passport.R
import dimens.pxi
import spans.TypefaceSpan

fun TextView.applyMarquee() {
    isSingleLine = true
    isHorizontalFadingEdgeEnabled = true
    setFadingEdgeLength(32.pxi())
    // A TextView marquee runs only while the view is selected.
    isSelected = true
}

internal fun TextView.setHtml(
    text: Text?,
    htmlPostprocessor: (Spanned) -> Spanned = { it }
) {
    // Null text clears the view. The Text is flattened to a plain String before HTML parsing, so
    // any spans it already carried are dropped.
    this.text = text
        ?.toCharSequence(context)
        ?.toString()
        ?.toSpanned { }
        ?.let(htmlPostprocessor)
}

// Replaces bold style spans with the medium font, if that font can be loaded
internal fun boldToMediumStyle(context: Context): (Spanned) -> Spanned = { html ->
    val allSpans = html.getSpans<StyleSpan>()
    SpannableString.valueOf(html).apply {
        // If this font cannot be loaded, the copy is returned with its bold spans left as they
        // were.
        val typeface = ResourcesCompat.getFont(context, R.font.ys_text_medium)
        if (typeface != null) {
            val boldSpans = allSpans.filter { span -> span.style == Typeface.BOLD }

            boldSpans.forEach { span ->
                val start = html.getSpanStart(span)
                val end = html.getSpanEnd(span)
                removeSpan(span)
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the medium font.
                setSpan(
                    TypefaceSpan(typeface),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}

fun TextView.bindText(text: Text?) {
    setText(text?.toCharSequence(context))
}

fun TextView.bindTextColor(model: ColorModel) {
    setTextColor(model.resolveColor(context))
}

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

fun String?.toText(@StringRes fallbackResId: Int?): Text {
    // Example: "" with fallback 5 gives Text.Resource(5), null with a null fallback gives
    // Text.Empty.EMPTY, and "  " stays a constant because blank is not empty.
    return if (!isNullOrEmpty()) {
        Text.Constant(this)
    } else fallbackResId?.let(Text::Resource) ?: Text.Empty.EMPTY
}
