/*
 * Hosts the Google Pay step of the payment flow inside a PaymentActivity. It reads the total price
 * and the Google Pay settings from its arguments, puts them into the activity's payment component
 * and builds a GooglePayViewModel from the resulting dependencies. The fragment only observes the
 * view model: whenever a view exists, contentView's visibility follows paymentBlocked.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.google

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.tanker_fragment_google_pay.contentView
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.PaymentActivity
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import up.PayingRouterProvider

internal class GooglePayFragment : Fragment() {

    lateinit var viewModel: GooglePayViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires that the host activity is a PaymentActivity; otherwise onCreate throws
        // ClassCastException.
        val componentBuilder = (activity as PaymentActivity).paymentComponent.googlePayComponentBuilder().also {
            it.fragment = this
            it.settings = settings
            // getDouble returns 0.0 if KEY_TOTAL_PRICE is missing, so a missing price turns into a
            // payment request for zero.
            it.totalPrice = requireArguments().getDouble("KEY_TOTAL_PRICE")
        }
        val paymentComponent = componentBuilder.paymentComponent
        val viewModelFactory = GooglePayViewModel.GooglePayViewModelFactory(
            owner = this,
            router = PayingRouterProvider.provide(paymentComponent.routerModule),
            googlePayRequestManager = paymentComponent.googlePayRequestManagerProvider.get(),
            totalPrice = componentBuilder.totalPrice,
            settings = componentBuilder.settings,
            paymentFlow = paymentComponent.paymentEventBusProvider.get()
        )
        // ViewModelProvider reuses an existing GooglePayViewModel across configuration changes, so
        // the factory built above is only used the first time.
        viewModel = ViewModelProvider(this, viewModelFactory)[GooglePayViewModel::class.java]
        // The observation is tied to the view lifecycle rather than the fragment, so contentView
        // is only touched while the view exists and each recreated view gets a fresh observer. The
        // owner is null once the view is destroyed.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            owner ?: return@observe
            viewModel.paymentBlocked.observe(owner) { enable ->
                contentView.setVisible(enable)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.tanker_fragment_google_pay, container, false)
    }

    companion object {
        /**
         * Reads GooglePayResponse back from the Serializable stored under KEY_SETTINGS.
         */
        val GooglePayFragment.settings: GooglePayResponse
            get() {
                val arguments = requireArguments()
                // From API 33 the typed getSerializable overload is used; older versions cast the
                // untyped result instead.
                val s = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arguments.getSerializable("KEY_SETTINGS", GooglePayResponse::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    arguments.getSerializable("KEY_SETTINGS") as? GooglePayResponse
                }
                // Throws NullPointerException if KEY_SETTINGS is absent or holds another type.
                return s!!
            }
    }
}
