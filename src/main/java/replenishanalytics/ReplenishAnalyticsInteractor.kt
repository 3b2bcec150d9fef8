/*
 * Turns the top-up screen's state stream into analytics events, one for each change in the kind of
 * payment status.
 */
package replenishanalytics

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import replenishstate.ReplenishState

/** Reports each new state of a top-up payment while the screen's states are observed. */
internal class ReplenishAnalyticsInteractor(private val reporter: AppAnalyticsReporter, private val states: StateFlow<ReplenishState>) {

    suspend fun startStatesObserving() {
        // Takes the class name of each payment status, drops states that have none and skips
        // repeats, so two Processing states in a row are reported once. Because a StateFlow never
        // completes, this call suspends until its coroutine is cancelled.
        states.mapNotNull { it.paymentState?.javaClass?.simpleName }.distinctUntilChanged().collect {
            reporter.eventReporter.reportEvent("topup.payment.state", mapOf("state" to it))
        }
    }

    /**
     * Binds a new interactor to a given state stream; the reporter comes from the factory's
     * implementation.
     */
    fun interface Factory {
        fun create(states: StateFlow<ReplenishState>): ReplenishAnalyticsInteractor
    }
}
