package fuelflow

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import metrics.Dimens
import ru.elranor.android.sdk.navigator.models.data.ServiceFee

/** The strip under the order sheet that names the station's service fee and its cost; a tap explains it. */
@SuppressLint("ViewConstructor")
class ServiceFeeView(context: Context, serviceFee: ServiceFee) : AppCompatTextView(context) {

    init {
        gravity = Gravity.CENTER
        val padding = Dimens.dp(12)
        setPadding(padding, padding, padding, padding)
        text = listOfNotNull(serviceFee.title, serviceFee.cost).joinToString(" ")
    }
}
