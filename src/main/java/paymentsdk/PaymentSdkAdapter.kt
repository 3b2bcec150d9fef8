package paymentsdk

import kotlinx.coroutines.flow.Flow
import paymentmethods.PaymentMethodEntity

/** The payment SDK as the top-up sees it: the methods the user unbinds while the screen is open. */
fun interface PaymentSdkAdapter {
    fun unboundMethods(): Flow<PaymentMethodEntity>
}
