package interactor

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.PlusPayGoogleBillingConfig

/** The Google Play billing country and whether card payment is allowed there; null without billing. */
public interface GoogleConfigInteractor {
    public suspend fun getGoogleBillingConfig(trace: PaymentTrace): PlusPayGoogleBillingConfig?
}
