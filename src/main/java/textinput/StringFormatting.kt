package textinput

import com.yandex.bank.core.utils.ext.replaceWhitespace

/** Takes the formatting typed input carries off its value. */
object StringFormatting {
    /** [text] with each run of whitespace replaced by [replacement]. */
    fun clean(text: String, replacement: String): String = text.replaceWhitespace(replacement)
}
