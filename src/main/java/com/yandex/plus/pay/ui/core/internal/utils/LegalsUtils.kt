/*
 * Turns legal info into a text template with placeholder replacements, then renders that template
 * as a Spannable in which the replacements are highlighted.
 */
package com.yandex.plus.pay.ui.core.internal.utils

import android.text.Spannable
import android.text.style.ForegroundColorSpan

import com.yandex.plus.pay.api.model.PlusPayLegalInfo

import legals.LegalText

internal fun LegalText.toLegalsSpannable(highlightColor: Int, onLinkClick: (link: String) -> Unit): Spannable {
    // All three replacement kinds get the same ForegroundColorSpan. On click, only Link
    // replacements do anything: they pass their link to onLinkClick.
    return toSpannable(
        mapOf(
            LegalText.Replacement.Link::class.java to { listOf(ForegroundColorSpan(highlightColor)) },
            LegalText.Replacement.Text::class.java to { listOf(ForegroundColorSpan(highlightColor)) },
            LegalText.Replacement.Emphasis::class.java to { listOf(ForegroundColorSpan(highlightColor)) },
        )
    ) { replacement ->
        when (replacement) {
            is LegalText.Replacement.Link -> onLinkClick(replacement.link)
            is LegalText.Replacement.Text -> Unit // there is no action
            is LegalText.Replacement.Emphasis -> Unit // there is no action
        }
    }
}

internal fun PlusPayLegalInfo.toTemplateString(): LegalText {
    // Each item key is wrapped in double braces to form its placeholder, so key "offer" becomes
    // "{{offer}}". If two items share a key, associateBy keeps the last one.
    return LegalText(
        text = text,
        params = items.associateBy(
            { legalsItem -> "{{${legalsItem.key}}}" },
            { item ->
                when (item) {
                    is PlusPayLegalInfo.Item.Link -> LegalText.Replacement.Link(
                        text = item.text,
                        link = item.link
                    )
                    is PlusPayLegalInfo.Item.Text -> LegalText.Replacement.Text(
                        text = item.text
                    )
                }
            }
        )
    )
}
