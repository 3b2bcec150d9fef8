package paymentkit

import io.reactivex.Observable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import observables.YxPaymentsObservables

/** The results of the payment kit's screens, as flows, from what the payment screen publishes. */
class YxPaymentScreens(observables: YxPaymentsObservables) {
    val paymentResults = observables.paymentResultObservable.asFlow()
    val bindCardResults = observables.bindCardResultObservable.asFlow()
    val bindSbpTokenResults = observables.bindSbpTokenResultObservable.asFlow()

    private fun <T : Any> Observable<T>.asFlow(): Flow<T> = callbackFlow {
        val subscription = subscribe({ trySend(it) }, { close(it) })
        awaitClose { subscription.dispose() }
    }
}
