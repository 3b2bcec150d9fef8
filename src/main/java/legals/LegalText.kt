package legals

import template.TemplateString

/** A legal text: its {{key}} placeholders stand for links, plain words or emphasised words. */
class LegalText(val text: String, val params: Map<String, Replacement>) : TemplateString(text, params) {
    sealed class Replacement(override val text: String) : Span {
        class Link(text: String, val link: String) : Replacement(text)
        class Text(text: String) : Replacement(text)
        class Emphasis(text: String) : Replacement(text)
    }
}
