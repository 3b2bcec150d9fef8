package ru.elranor.android.sdk.navigator.services.payment

import ru.elranor.android.sdk.navigator.models.data.Payment

/** The payment method chosen for the order under way; forgotten when the order ends (TankerSdk.finishOrder). */
class PaymentService {

    @Volatile
    var selected: Payment? = null

    fun clear() {
        selected = null
    }
}
