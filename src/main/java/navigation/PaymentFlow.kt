package navigation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The payment flow's Google Pay outcome, for the checkout that asked for it. */
object PaymentFlow {

    val results = Results()

    class Results {
        private val flow = MutableSharedFlow<Result<Any>>(extraBufferCapacity = 1)

        val events: SharedFlow<Result<Any>> = flow.asSharedFlow()

        fun publish(result: Result<Any>) {
            flow.tryEmit(result)
        }
    }
}
