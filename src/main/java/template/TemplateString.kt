package template

import android.text.SpannableStringBuilder

/** A text with named placeholders, each standing for a span of text (a link, a highlighted word). */
open class TemplateString(val source: String, val replacements: Map<String, Span>) {
    interface Span {
        val text: String
    }
}

/** The text that a template's placeholders are replaced in. */
class TemplateStringBuilder(source: String) {
    val text: SpannableStringBuilder = SpannableStringBuilder(source)
}
