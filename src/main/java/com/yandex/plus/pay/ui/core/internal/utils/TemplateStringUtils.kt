/*
 * Builds a Spannable from a TemplateString by swapping every literal placeholder for its span's
 * text. Each replaced piece gets a click span, plus the style spans registered for that span's
 * class.
 */
package com.yandex.plus.pay.ui.core.internal.utils

import android.text.Spannable
import spans.ClickSpan
import template.TemplateString
import template.TemplateStringBuilder

internal fun TemplateString.toSpannable(
    styleSpans: Map<Class<out TemplateString.Span>, () -> List<Any>>,
    onClick: (TemplateString.Span) -> Unit,
): Spannable {
    val builder = TemplateStringBuilder(source)
    for ((name, span) in replacements) {
        // Placeholders are matched literally, not as regular expressions
        val entries = Regex(name, RegexOption.LITERAL).findAll(builder.text).map { it.range }.toList()
        if (entries.isEmpty()) continue

        val spans = {
            (styleSpans[span::class.java]?.invoke() ?: emptyList()) +
                ClickSpan { onClick(span) }
        }

        val title = span.text
        // Replacing from the last match backward keeps earlier match ranges valid, because each
        // replacement can change the text length after it.
        entries.asReversed().forEach {
            // New span objects for each match, since setting one span instance again moves it
            // rather than adding a second copy.
            val spansArray = spans().toTypedArray()
            val start = it.first
            val end = it.last + 1
            builder.text.replace(start, end, title)
            // Despite the name, this is the exclusive end index: a placeholder at start 4 replaced
            // by "Terms" gets spans over 4 until 9.
            val length = start + title.length
            val range = IntRange(start, length)
            spansArray.forEach { span ->
                builder.text.setSpan(
                    span,
                    range.first,
                    range.last,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
        }
    }
    return builder.text
}
