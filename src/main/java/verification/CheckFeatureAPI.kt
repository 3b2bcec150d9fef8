package verification

import java.math.BigDecimal
import kotlinx.coroutines.flow.Flow

/** A card check the payment SDK runs while paying (3-D Secure): where it stands. */
interface CheckFeatureAPI {
    sealed interface Status {
        sealed interface Success : Status {
            /** The check passed and paid [amount] under [paymentId]. */
            data class Payment(val paymentId: String, val amount: BigDecimal) : Success
        }

        data class Error(val exception: Throwable) : Status
    }
}

/** The statuses of the card checks of the payments under way; null while none runs. */
interface VerificationStatusProvider {
    val statusFlow: Flow<CheckFeatureAPI.Status?>
}

/** Whether the card checks of the user's payment methods pass. */
interface PaymentMethodVerificationStatusProvider
