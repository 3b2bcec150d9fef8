package images

import android.widget.ImageView
import com.bumptech.glide.Glide
import paymentui.paymentIconRes
import paymentui.paymentIconUrl
import ru.elranor.android.sdk.navigator.models.data.Payment

object BitmapUtils {

    /** Shows the payment method's icon: the server's, else the app's own; nothing for no payment. */
    fun setPaymentIcon(view: ImageView, payment: Payment?) {
        val url = payment?.paymentIconUrl
        when {
            payment == null -> view.setImageDrawable(null)
            url != null -> Glide.with(view).load(url).placeholder(payment.paymentIconRes).into(view)
            else -> view.setImageResource(payment.paymentIconRes)
        }
    }
}
