package placeholders

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import contextutils.getColorCompat
import ru.yandex.mobile.gasstations.R

/** An image's placeholder while it loads: the icon, inset a quarter, on the divider colour. */
class PlaceholderTransformation(context: Context, icon: Drawable?) :
    android.graphics.drawable.LayerDrawable(
        arrayOf(ColorDrawable(context.getColorCompat(R.color.tanker_divider)), InsetDrawable(icon, 0.25f))
    )
