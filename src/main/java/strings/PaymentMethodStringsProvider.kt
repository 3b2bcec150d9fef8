package strings

import android.content.Context
import androidx.annotation.StringRes

/** The pay screens' texts, in the language of the SDK's context. */
class PaymentMethodStringsProvider(private val context: Context) {
    fun get(@StringRes resId: Int): String = context.getString(resId)
}
