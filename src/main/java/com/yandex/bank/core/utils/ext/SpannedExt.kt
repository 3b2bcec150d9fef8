package com.yandex.bank.core.utils.ext

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat

/**
 * Reads the string as HTML; a tap on one of its links hands the link's URL to [onLinkClick]
 * instead of opening it.
 */
fun String.toSpanned(onLinkClick: (String) -> Unit): Spanned {
    val spanned = SpannableStringBuilder(HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY))
    spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)
        spanned.removeSpan(span)
        spanned.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onLinkClick(span.url)
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spanned
}

/** The string with each run of whitespace replaced by [replacement]. */
fun String.replaceWhitespace(replacement: String): String = replace(Regex("\\s+"), replacement)
