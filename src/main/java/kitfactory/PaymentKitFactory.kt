/*
 * Turns a YxPaymentKitConfiguration into a PaymentKit. It builds a PaymentFactory for the context
 * and environment, then creates the kit for a Payer taken from the config's token, email, uid and
 * phone, and a Merchant taken from its service token.
 */
package kitfactory

import android.content.Context
import com.yandex.payment.sdk.PaymentFactory
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import ru.yandex.yx_payment.model.dto.YxPaymentKitConfiguration

/** Makes the payment SDK's kit for the payer, merchant and environment that a configuration names. */
object PaymentKitFactory {
    /**
     * The environment name is uppercased before valueOf, so "testing" matches TESTING. A name with
     * no matching constant throws IllegalArgumentException.
     */
    fun create(context: Context, config: YxPaymentKitConfiguration): PaymentKit =
        PaymentFactory.Builder()
            .context(context)
            .environment(PaymentSdkEnvironment.valueOf(config.environment.uppercase()))
            .build()
            .createPaymentKit(
                Payer(config.oauthToken, config.email, config.uid, config.phone, null, null),
                Merchant(config.serviceToken),
            )
}
