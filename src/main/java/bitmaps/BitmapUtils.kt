package bitmaps

import android.widget.ImageView
import paymentui.paymentIconRes
import ru.elranor.android.sdk.navigator.models.data.Payment

object BitmapUtils {
    /** Shows the payment method's icon. */
    fun setPaymentIcon(view: ImageView, payment: Payment) = view.setImageResource(payment.paymentIconRes)
}
