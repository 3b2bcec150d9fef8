package screens

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.yandex.payment.sdk.PaymentFactory
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.elranor.android.payment.adapter.TankerPaymentSdkAdapterImpl
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.view.views.wallet.PaymentSdkScreenAction

/** The payment SDK's screen for the signed-in [account]: what it shows is the [action]. */
class ApiResponse(
    private val account: TankerSdkAccount,
    private val action: PaymentSdkScreenAction,
) : ActivityScreen {

    override fun createIntent(context: Context): Intent {
        val settings = (action as? PaymentSdkScreenAction.CardBinding)?.settings
        val payer = settings?.payer
        val paymentKit = PaymentFactory.Builder()
            .context(context)
            // A custom base URL is a server on this machine; the payment SDK then uses its local backend too.
            .environment(
                when {
                    TankerSdk.environment is TankerSdkEnvironment.Custom -> PaymentSdkEnvironment.LOCALTESTING
                    TankerSdk.environment.isTesting() -> PaymentSdkEnvironment.TESTING
                    else -> PaymentSdkEnvironment.PRODUCTION
                }
            )
            .build()
            .createPaymentKit(
                Payer(payer?.oauthToken ?: account.token, payer?.email ?: account.email, payer?.uid ?: account.uid?.toString(), null, null, null),
                Merchant(settings?.serviceToken),
            )
        val adapter = TankerPaymentSdkAdapterImpl(paymentKit)
        return when (action) {
            is PaymentSdkScreenAction.SelectMethod -> adapter.createPaymentMethodsIntent()
            is PaymentSdkScreenAction.CardBinding -> adapter.createBindCardIntent().also { sendBoundCard(context, adapter) }
            is PaymentSdkScreenAction.BindSbpToken -> adapter.createRedirectIntent(action.redirectUrl)
        }
    }

    /**
     * The card that the binding screen binds comes back through the adapter, and goes to the wallet as BIND_CARD_RESULT.
     * The wait ends with the screen that opened the binding ([context]), so a cancelled binding holds nothing past it.
     */
    private fun sendBoundCard(context: Context, adapter: TankerPaymentSdkAdapterImpl) {
        bindingResult?.cancel()
        bindingResult = ((context as? LifecycleOwner)?.lifecycleScope ?: TankerSdk.getNavigator().scopes).launch {
            TankerSdk.paymentSessionFactory.sendResult("BIND_CARD_RESULT", adapter.cardIdFlow().first())
        }
    }

    private companion object {
        /** The wait for the card of the last binding screen opened. */
        var bindingResult: Job? = null
    }
}
