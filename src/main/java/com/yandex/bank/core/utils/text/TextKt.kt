/*
 * Turns Text descriptions into displayable strings against a Context and adds helpers for
 * checking, defaulting and creating Text. toCharSequence walks nested Texts recursively, and every
 * other resolving function here goes through it.
 */
package com.yandex.bank.core.utils.text

import android.content.Context
import android.text.Spanned
import com.yandex.bank.core.utils.ext.toSpanned

/**
 * For Plural, quantity is passed twice, once to pick the form and once as the format argument, so
 * quantity 3 fills %d with 3.
 */
fun Text.toCharSequence(context: Context): CharSequence = when (this) {
    is Text.Empty -> ""
    is Text.Constant -> text
    is Text.Resource -> context.getString(stringResId)
    is Text.Plural -> context.resources.getQuantityString(pluralsResId, quantity, quantity)
    is Text.Formatted -> {
        // IntArg stays an Int so that %d specifiers accept it; TextArg is resolved recursively
        // first.
        val args = args.map { arg ->
            when (arg) {
                is Text.Formatted.Arg.IntArg -> arg.arg
                is Text.Formatted.Arg.StringArg -> arg.arg
                is Text.Formatted.Arg.TextArg -> arg.arg.toCharSequence(context)
            }
        }
        context.getString(
            stringResId,
            *args.toTypedArray()
        )
    }
    is Text.Join -> texts.joinToString(separator = separator) { it.toCharSequence(context) }
    is Text.WithHtmlLink -> {
        // Every occurrence of textToLink in origin becomes an anchor. Example: origin "Read the
        // rules" with textToLink "rules" and link L gives "Read the <a href="L">rules</a>".
        val linkText = textToLink.toCharSequence(context).toString()
        val originalText = origin.toCharSequence(context).toString()
        val textWithLink = String.format("<a href=\"%s\">%s</a>", link, linkText)
        originalText.replace(linkText, textWithLink)
    }
}

/**
 * Only Empty and a blank Constant count as having no text; Resource, Formatted and the rest count
 * as text even if they resolve to an empty string.
 */
val Text.hasText: Boolean get() = this !is Text.Empty && (this !is Text.Constant || text.isNotBlank())

/**
 * Example: null or Constant(" ") gives fallback, while a Resource is returned as it is.
 */
fun textOrFallback(text: Text?, fallback: Text): Text = text.takeIf { it?.hasText == true } ?: fallback

/**
 * The text is flattened to a String before it is passed on, so any spans a Constant carries are
 * dropped.
 */
fun Text.toSpanned(
    context: Context,
    onLinkClick: (String) -> Unit
): Spanned = toCharSequence(context).toString().toSpanned(onLinkClick)

fun fromStringOrNull(text: String?): Text? = text?.let { Text.constant(it) }

/**
 * A null string gives the shared Empty.EMPTY here, while fromStringOrNull keeps it null.
 */
fun fromStringOrEmpty(text: String?): Text = fromStringOrNull(text) ?: Text.Empty.EMPTY

/** The text as a plain string in [context]. */
fun Text.toString(context: Context): String = toCharSequence(context).toString()

/** [fromStringOrEmpty] of this string. */
@JvmName("stringFromStringOrEmpty")
fun String?.fromStringOrEmpty(): Text = fromStringOrEmpty(this)

/** [toCharSequence], under the name the transfer form reads its texts by. */
fun Text.resolve(context: Context): CharSequence = toCharSequence(context)
