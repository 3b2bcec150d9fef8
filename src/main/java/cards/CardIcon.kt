package cards

import android.widget.ImageView
import images.load
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.yandex.mobile.gasstations.R

/** A payment's icon: the server's picture when it names one, else the generic card. */
fun setCardType(view: ImageView, payment: Payment) {
    if (payment.urlIco.isNullOrBlank()) view.setImageResource(R.drawable.tanker_ic_card) else load(view, payment.urlIco)
}
