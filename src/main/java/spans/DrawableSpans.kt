package spans

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

/** This text followed by a space and [drawable] at its own size; without a drawable the text stays as it is. */
fun CharSequence.appendDrawable(drawable: Drawable?): CharSequence {
    drawable ?: return this
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    return SpannableStringBuilder(this).append(" ").append(" ", ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
