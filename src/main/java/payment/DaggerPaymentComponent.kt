/*
 * Implements PaymentComponent by reading each value straight from a PaymentModule. The private
 * constructor makes Builder the only way to create one, and build fails when no module was given.
 */
package payment

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.di.components.payment.GooglePayComponent
import ru.elranor.android.sdk.navigator.di.components.payment.PaymentComponent
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayRequestManager
import ru.elranor.android.sdk.navigator.di.modules.payment.PaymentModule

/** The payment flow's component, wired by hand from its module. */
internal class DaggerPaymentComponent private constructor(private val module: PaymentModule) : PaymentComponent {

    /**
     * These are getters, not stored fields: each access reads the module's property again.
     */
    override val router get() = module.router
    override val params get() = module.paymentParams
    override val account get() = module.account
    override val externalEnvironmentData get() = module.externalEnvironmentData

    /**
     * Each call makes a new builder and request manager, taking googlePay from the SDK's global
     * component at that moment.
     */
    override fun googlePayComponent() =
        GooglePayComponent.Builder(router, GooglePayRequestManager(TankerSdk.sdkComponent.googlePay.get()))

    class Builder {
        private var module: PaymentModule? = null

        fun module(module: PaymentModule) = apply { this.module = module }

        // checkNotNull throws IllegalStateException with this message if module was never called.
        fun build(): PaymentComponent = DaggerPaymentComponent(checkNotNull(module) { "PaymentModule must be set" })
    }

    companion object {
        fun builder() = Builder()
    }
}
