/*
 * Builds the promo code form as a view, handing it the pre-filled code in its arguments.
 */
package screens

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import ru.elranor.android.sdk.navigator.view.views.discounts.PromoCodeView

/** The promo code form (PromoCodeView), filled with [preFilled]. */
class PromoCodeScreen(private val preFilled: String?) : ViewScreen {
    /**
     * A null code is stored as a null value.
     */
    override fun createView(context: Context): View = PromoCodeView(context).apply { arguments = bundleOf("KEY_PROMO_CODE" to preFilled) }
}
