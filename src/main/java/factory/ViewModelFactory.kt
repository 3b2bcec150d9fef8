/*
 * Creates the card binding screen's view model with saved-state support and hands it the payment
 * API and callbacks.
 */
package factory

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import cardform.PaymentCallback
import paymentapi.BindCardContract
import com.yandex.payment.sdk.ui.bind.BindViewModel

/** Makes the card binding screen's view model for [owner], over the SDK's payment API. */
internal class ViewModelFactory(
    private val paymentApi: BindCardContract,
    private val paymentCallbacks: PaymentCallback,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // A request for any other class fails with an IllegalStateException that names the class.
        check(modelClass == BindViewModel::class.java) { "Unknown view model $modelClass" }
        // The saved state handle and key are not passed on; the view model gets only the two
        // constructor dependencies.
        return BindViewModel(paymentApi, paymentCallbacks) as T
    }
}
