package tint

import android.widget.ImageView
import androidx.core.content.ContextCompat
import ru.yandex.mobile.gasstations.R

/** Tints the image in the theme's icon colour. */
fun ImageView.applyTintColor() = setColorFilter(ContextCompat.getColor(context, R.color.tanker_icon))
