package channel

import androidx.lifecycle.MutableLiveData
import googlepay.PaymentCallback

/** Requests that the payment SDK's screens hand to the app while it listens for them. */
object RequestChannel {

    /** Google Pay payments, which the app's Google Pay serves. */
    val googlePayRequests = Requests<PaymentCallback<Unit>>()

    class Requests<T> : MutableLiveData<T>() {
        fun post(request: T) = postValue(request)
    }
}
