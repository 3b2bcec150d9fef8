package billing

import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.api.model.GooglePlayError
import kotlinx.coroutines.flow.Flow

/** A Google Play payment under way; [state] ends in Success or one of the errors. */
public interface InAppPaymentSession {
    public val state: Flow<InAppPaymentState>
}

public sealed class InAppPaymentState {
    public object Pending : InAppPaymentState()
    public object Processing : InAppPaymentState()
    /** Bought: the store's [purchaseToken], paid by the backend's [invoiceId]. */
    public data class Success(val purchaseToken: String, val invoiceId: String? = null) : InAppPaymentState()

    public sealed class Error : InAppPaymentState() {
        public data class BillingError(val error: GooglePlayError) : Error()
        public data class InvalidSubscriptionStatus(val purchaseToken: String, val status: SubscriptionStatus) : Error()
        public data class Failure(val exception: Throwable) : Error()
    }
}
