package selection

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.yandex.payment.sdk.PaymentKit
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import methods.PaymentMethodsMapper

/** Opens [paymentKit]'s method list (titled [title]) and answers the chosen method, the error, or null when the user left. */
class PaymentMethodSelectionRequest(
    val title: String,
    private val paymentKit: PaymentKit,
    private val paymentMethodsMapper: PaymentMethodsMapper,
) : ActivityResultContract<Unit, PlusSelectPaymentMethodState.Result?>() {

    override fun createIntent(context: Context, input: Unit): Intent = paymentKit.createPaymentMethodsListIntent()

    override fun parseResult(resultCode: Int, intent: Intent?) = paymentMethodsMapper.map(resultCode, intent)
}
