package filters

import android.text.InputFilter
import android.text.Spanned

/** Lets through only what a licence plate holds: letters, digits and spaces. */
object CarNumberInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { it.isLetterOrDigit() || it == ' ' }
        return if (kept.length == end - start) null else kept
    }
}
