/*
 * Builds the pay screens' drawables from resources. Both gradient methods create a new gradient on
 * each call, so a caller can change its copy without touching another. One of them is shaped as an
 * oval.
 */
package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import ru.yandex.mobile.gasstations.R

/** The pay screens' drawables: the Plus gradient (avatar ring, points badge), the error picture, the expand arrow and the card logo. */
class PayToolbarRouter {
    /**
     * The same gradient as createDrawable, but filling an oval within its bounds.
     */
    fun createGradientDrawable(context: Context): Drawable = plusGradient(context).apply { shape = GradientDrawable.OVAL }

    fun createDrawable(context: Context): Drawable = plusGradient(context)

    fun errorImage(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.pay_sdk_error_image)

    /**
     * The platform's built-in arrow, not an app resource.
     */
    fun expandIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, android.R.drawable.arrow_down_float)

    fun getLogoDrawable(context: Context): Drawable? = ContextCompat.getDrawable(context, R.drawable.pay_sdk_plus_logo)

    /**
     * Colours run from the start colour at the top-left to the end colour at the bottom-right.
     */
    private fun plusGradient(context: Context) = GradientDrawable(
        GradientDrawable.Orientation.TL_BR,
        intArrayOf(ContextCompat.getColor(context, R.color.pay_sdk_plus_gradient_start), ContextCompat.getColor(context, R.color.pay_sdk_plus_gradient_end)),
    )
}
