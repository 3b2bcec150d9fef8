package sdkadapter

import android.content.Intent
import kotlinx.coroutines.flow.Flow
import ru.elranor.android.sdk.navigator.models.data.Payment

/**
 * The station SDK's view of the payment SDK: the intents of its screens, the Google Pay token
 * binding, and what its screens answer (bound card id, error kind, preselected payment).
 */
interface TankerPaymentSdkAdapter {
    fun createPaymentMethodsIntent(): Intent
    fun createTokenPaymentIntent(token: String, orderTag: String): Intent
    fun createSbpIntent(token: String, newToken: Boolean): Intent
    fun createBindCardIntent(): Intent
    fun createUnbindCardIntent(cardId: String): Intent
    fun createPreselectIntent(): Intent
    fun fetchGooglePayToken(token: String, orderId: String): Result<String>
    fun clearSession()
    fun createRedirectIntent(redirectUrl: String): Intent
    fun getBoundCardId(intent: Intent): String?
    fun getErrorKind(intent: Intent): String
    fun cardIdFlow(): Flow<String>
    fun preselectPaymentMethodFlow(): Flow<Payment>
    fun parsePreselectedPayment(intent: Intent): Payment?
}
