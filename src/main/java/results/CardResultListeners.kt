package results

import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.view.views.businessaccount.main.BusinessAccountMainViewModel

/** A card chosen (or verified) in the payment SDK becomes the account's payment method. */
internal class SelectCardResultListener(private val viewModel: BusinessAccountMainViewModel, private val flags: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        (result as? Payment)?.id?.let { viewModel.setPaymentMethod(it) }
    }
}

internal typealias VerifyCardResultListener = SelectCardResultListener
