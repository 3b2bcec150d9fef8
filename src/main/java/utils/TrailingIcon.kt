package utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The drawable [id]; a missing one is an error. */
fun Context.getDrawableOrThrow(@DrawableRes id: Int): Drawable =
    checkNotNull(ContextCompat.getDrawable(this, id)) { "No drawable $id" }

/** The text with [icon] after it, at the icon's own size. */
fun CharSequence.withTrailingIcon(icon: Drawable): CharSequence {
    icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
    return SpannableStringBuilder(this).append(" ").apply {
        append("\u00A0", ImageSpan(icon, ImageSpan.ALIGN_BASELINE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
