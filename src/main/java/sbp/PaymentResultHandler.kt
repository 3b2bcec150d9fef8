package sbp

import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingViewModel

/**
 * The SBP payment's result for the paying screen: a failure (a Throwable) is reported to the
 * server, anything else leaves the order to polling.
 */
internal class PaymentResultHandler(private val viewModel: PayingViewModel, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (result is Throwable) viewModel.onSbpError(result)
    }
}
