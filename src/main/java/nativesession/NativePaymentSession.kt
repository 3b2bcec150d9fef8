/*
 * Exposes a card payment's progress as a state flow of NativePaymentState values.
 */
package nativesession

import com.yandex.plus.pay.api.exception.PlusPayException
import kotlinx.coroutines.flow.StateFlow

/** A card payment under way; [state] ends in Success or Error. */
public interface NativePaymentSession {
    public val state: StateFlow<NativePaymentState>
}

/**
 * Waiting has no invoice id and Error's may be null; every other state carries one.
 */
public sealed class NativePaymentState {
    public object Waiting : NativePaymentState()
    /**
     * Holds the redirect URL of the bank's 3-D Secure page for this invoice.
     */
    public data class Confirmation3ds(val invoiceId: String, val redirectUrl: String) : NativePaymentState()
    public data class SyncWaiting(val invoiceId: String) : NativePaymentState()
    public data class Success(val invoiceId: String) : NativePaymentState()
    public data class Error(val invoiceId: String?, val error: PlusPayException) : NativePaymentState()
}
