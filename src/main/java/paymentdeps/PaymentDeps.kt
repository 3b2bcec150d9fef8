package paymentdeps

import kotlinx.coroutines.CoroutineScope

/** Where the payment kit's manager waits for the results of its screens. */
class PaymentDeps(private val scope: CoroutineScope) {
    fun scope() = scope
}
