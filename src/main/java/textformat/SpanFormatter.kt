package textformat

import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.widget.TextView
import spans.SpanCreator

/** Marks the web links of a text view's editable text with the spans that a creator makes. */
class SpanFormatter {
    fun applySpans(view: TextView, creator: SpanCreator) {
        val text = view.text as? Spannable ?: return
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            text.setSpan(creator.createUrlSpan(Uri.parse(matcher.group())), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
