/*
 * Connects the checkout dialog to its view model and to the payment flow's account. The Builder
 * gets the flow component when it is created and gets the dialog and order through setters.
 * build() then asks the dialog's ViewModelProvider for the checkout view model. It passes a
 * factory that assembles the view model's dependencies from the flow component and from the SDK's
 * global component. The built component's inject() copies the resulting view model and the flow's
 * account into the dialog.
 */
package ru.elranor.android.sdk.navigator.di.components.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.data.repository.PaymentCheckoutRepository
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutViewModel
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayRequestManager
import ru.elranor.voicehints.UrlVoiceHintsManagerImpl

/** The checkout's graph: its view model (kept across recreation) and the flow's account. */
internal class PaymentCheckoutComponent private constructor(private val paymentComponent: PaymentComponent, private val viewModel: PaymentCheckoutViewModel) {

    /**
     * Assigns the stored view model, so a dialog rebuilt after a configuration change gets the
     * same instance again; the account is read from the flow component on every call.
     */
    fun inject(dialog: PaymentCheckoutFragmentDialog) {
        dialog.viewModel = viewModel
        dialog.account = paymentComponent.account
    }

    class Builder(private val paymentComponent: PaymentComponent) {
        private var fragment: PaymentCheckoutFragmentDialog? = null
        private var orderBuilder: OrderBuilder? = null

        fun fragment(fragment: PaymentCheckoutFragmentDialog) = apply { this.fragment = fragment }

        fun orderBuilder(orderBuilder: OrderBuilder) = apply { this.orderBuilder = orderBuilder }

        fun build(): PaymentCheckoutComponent {
            // The fragment is checked before orderBuilder, so an unset fragment fails first.
            // requireContext throws IllegalStateException when the dialog is not attached, and
            // TankerSdk.sdkComponent is read before orderBuilder is checked.
            val fragment = checkNotNull(fragment) { "fragment must be set" }
            val context = fragment.requireContext().applicationContext
            val sdk = TankerSdk.sdkComponent
            val orderBuilder = checkNotNull(orderBuilder) { "orderBuilder must be set" }
            // The view model's parts (repository, voice hints with their MediaPlayer, …) are made only when the view
            // model itself is: a re-created dialog gets the kept view model and makes none.
            val factory = object : ViewModelProvider.Factory {
                // Runs only when the dialog's ViewModelStore has no PaymentCheckoutViewModel yet.
                // It delegates to the view model's own factory and passes modelClass and extras
                // through unchanged.
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    PaymentCheckoutViewModel.PaymentCheckoutViewModelFactory(
                        fragment, paymentComponent.router, orderBuilder, TankerSdk,
                        paymentComponent.account, PaymentCheckoutRepository(sdk.clientApi, ApiExceptionHandler()),
                        GooglePayRequestManager(sdk.googlePay.get()).apply { activity = fragment.requireActivity() },
                        SettingsPreferenceStorage(context), paymentComponent.externalEnvironmentData, ContextProvider(context),
                        sdk.longDistanceManager(), UrlVoiceHintsManagerImpl(context, Analytics::reportEvent),
                    ).create(modelClass, extras)
            }
            // Using the dialog as the owner ties the view model to the dialog's ViewModelStore.
            // Indexing with the class returns the stored instance, or creates and stores one
            // through factory.
            return PaymentCheckoutComponent(paymentComponent, ViewModelProvider(fragment, factory)[PaymentCheckoutViewModel::class.java])
        }
    }
}
