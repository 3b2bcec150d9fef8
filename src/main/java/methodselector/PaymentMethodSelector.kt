package methodselector

import android.content.Context
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState

/** Lets the user choose the card to pay in [details] (a currency) with. */
internal interface PaymentMethodSelector {
    suspend fun select(context: Context, details: String?): PlusSelectPaymentMethodState.Result
}
