package modules

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.data.repository.PaymentCheckoutRepository
import ru.elranor.android.sdk.navigator.di.components.payment.PaymentComponent
import ru.elranor.android.sdk.navigator.view.views.payment.corp.CorpVehicleListViewModel

/** What the corporate vehicle list's view model is given: the vehicles of the card [paymentId] from the server, and the payment flow's router. */
internal class CorpVehicleListModule {
    fun viewModelFactory(component: PaymentComponent, fragment: Fragment, paymentId: String) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CorpVehicleListViewModel(
            PaymentCheckoutRepository(TankerSdk.sdkComponent.clientApi, ApiExceptionHandler()),
            paymentId, component.router, ContextProvider(fragment.requireContext().applicationContext),
        ) as T
    }
}
