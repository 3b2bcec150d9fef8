package paymentui

import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.yandex.mobile.gasstations.R

/** The server's icon of the payment method, if it gives one. */
val Payment.paymentIconUrl: String? get() = urlIco?.takeIf { it.isNotBlank() }

/** The app's own icon of the payment method. */
val Payment.paymentIconRes: Int get() = R.drawable.tanker_ic_card
