package homedata

import android.graphics.Bitmap
import ru.elranor.android.sdk.navigator.di.SdkScope

/** The scope that the host's home-screen data is loaded in. */
typealias Router = SdkScope

/** A loyalty card the user added, as the host's home screen shows it. */
data class LoyaltyCardUi(val iconUrl: String)

/** A payment method's icon: a picture to fetch, or one already drawn. */
sealed class PaymentIcon {
    data class Url(val url: String) : PaymentIcon()

    data class Image(val bitmap: Bitmap) : PaymentIcon()
}

/** The kind of a payment method, as the host's home screen labels it. */
sealed class PaymentType {
    object YandexBank : PaymentType()

    object Sbp : PaymentType()

    object GooglePay : PaymentType()

    object Corporation : PaymentType()

    data class Card(val mask: String) : PaymentType()
}

/** The payment method the user chose, for the host's home screen. */
data class PaymentMethodUi(val icon: PaymentIcon, val type: PaymentType)
