package validation

import com.github.terrakok.cicerone.ResultListener
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingViewModel

/**
 * The validation screen's result for the paying screen: once the user has confirmed, the order's
 * status is polled again; a refusal cancels the order.
 */
internal class ValidateResultHandler(private val viewModel: PayingViewModel, private val kind: Int) : ResultListener {
    override fun onResult(data: Any) {
        if (data == true) viewModel.resumePolling() else viewModel.cancelOrder()
    }
}
