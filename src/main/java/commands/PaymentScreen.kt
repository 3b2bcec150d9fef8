package commands

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams

/**
 * The payment flow (PaymentActivity) for [paymentScreenParams] on behalf of [account]; the activity
 * takes the SDK's [environment] with it.
 */
internal class PaymentScreen(
    private val paymentScreenParams: PaymentScreenParams,
    private val account: TankerSdkAccount,
    private val environment: ExternalEnvironmentData,
) : ActivityScreen {

    override fun createIntent(context: Context): Intent = PaymentActivity.intentHelper
        .createIntent(context, paymentScreenParams, account, environment.environment.url)
}
