/*
 * Defines the payment flow's dependency graph and the smaller graphs of its steps.
 * PaymentComponent exposes the flow's shared router, params, account and environment data. It
 * hands out a builder or injector for each step and passes itself, so each step reads those shared
 * values. SelectPaymentComponent fills a fragment's fields from the SDK's global component.
 * GooglePayComponent's Builder gathers a fragment, a price and settings and wraps them in a view
 * model factory.
 */
package ru.elranor.android.sdk.navigator.di.components.payment

import di.PayingComponentBuilder
import navigation.PaymentFlow
import paymentrouting.Router
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.payment.select.SelectPaymentDialogFragment
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayFragment
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayRequestManager
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayViewModel
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams

/** The payment flow's graph, one per PaymentActivity. */
internal interface PaymentComponent {
    val router: Router
    val params: PaymentScreenParams
    val account: TankerSdkAccount
    val externalEnvironmentData: ExternalEnvironmentData

    /**
     * Left to the implementing class, unlike the other step accessors, which are built from this
     * interface alone.
     */
    fun googlePayComponent(): GooglePayComponent.Builder

    /**
     * Makes a new builder on each call and hands it this component.
     */
    fun payingComponentBuilder(): PayingComponentBuilder = PayingComponentBuilder(this)

    /**
     * Always the same object, since SelectPaymentComponent has no state of its own.
     */
    fun selectPaymentComponent(): SelectPaymentComponent = SelectPaymentComponent

    /**
     * A new Builder on each call; fragment and orderBuilder still need to be set before build().
     */
    fun paymentCheckoutComponent(): PaymentCheckoutComponent.Builder = PaymentCheckoutComponent.Builder(this)
}

/** The payment-method choice's graph: the SDK's server API and facade. */
internal object SelectPaymentComponent {
    /**
     * Reads TankerSdk.sdkComponent, so the SDK's component has to be set before the dialog is
     * injected.
     */
    fun inject(fragment: SelectPaymentDialogFragment) {
        fragment.clientApi = TankerSdk.sdkComponent.clientApi
        fragment.tankerSdk = TankerSdk
    }
}

/** The Google Pay step's graph: its view model's factory for the fragment, the sum and the settings. */
internal class GooglePayComponent private constructor(val viewModelFactory: GooglePayViewModel.GooglePayViewModelFactory) {

    /**
     * The router and request manager are fixed when the Builder is created; the fragment, settings
     * and price come later through setters.
     */
    class Builder(private val router: Router, private val requestManager: GooglePayRequestManager) {
        private var fragment: GooglePayFragment? = null
        private var settings: GooglePayResponse? = null
        private var price: Double? = null

        fun fragment(fragment: GooglePayFragment) = apply { this.fragment = fragment }

        fun settings(settings: GooglePayResponse) = apply { this.settings = settings }

        fun price(price: Double) = apply { this.price = price }

        fun build(): GooglePayComponent {
            val fragment = checkNotNull(fragment) { "fragment must be set" }
            // Google Pay's sheet is shown over the fragment's activity.
            requestManager.activity = fragment.requireActivity()
            // Price and settings are checked only here, after the request manager has already
            // taken the fragment's activity, so a missing price fails with that assignment already
            // made.
            return GooglePayComponent(
                GooglePayViewModel.GooglePayViewModelFactory(
                    fragment, router, requestManager,
                    checkNotNull(price) { "price must be set" },
                    checkNotNull(settings) { "settings must be set" },
                    PaymentFlow,
                )
            )
        }
    }
}
