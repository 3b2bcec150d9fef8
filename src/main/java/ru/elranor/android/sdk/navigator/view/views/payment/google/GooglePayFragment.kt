/*
 * Builds the Google Pay dependency graph through the host PaymentActivity, using the settings and
 * total price from the fragment arguments. It then gets the view model from that graph and shows
 * or hides the content frame to follow the view model's enabled flag. The enabled flag is observed
 * only once a view lifecycle owner exists, so each observer lives exactly as long as one view
 * instance. The cached content view is dropped in onDestroyView, so a recreated view is looked up
 * again.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.google

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import livedata.observe
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import viewmodels.getViewModel

class GooglePayFragment() : Fragment() {

    companion object {

        /**
         * Reads the settings stored under KEY_SETTINGS, using the class-typed lookup on API 33 and
         * above and a safe cast below it. It throws if there are no arguments, or if the entry is
         * missing or of another type.
         */
        fun GooglePayFragment.readSettings(): GooglePayResponse {
            val bundle = requireArguments()

            val settings = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                bundle.getSerializable("KEY_SETTINGS", GooglePayResponse::class.java)
            else
                bundle.getSerializable("KEY_SETTINGS") as? GooglePayResponse
            return settings!!
        }
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private lateinit var viewModel: GooglePayViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a PaymentActivity or this cast throws; getDouble yields 0.0 when
        // KEY_TOTAL_PRICE is absent.
        val googlePayComponent = (activity as PaymentActivity)
            .provide()
            .googlePayComponent()
            .fragment(this)
            .settings(readSettings())
            .price(requireArguments().getDouble("KEY_TOTAL_PRICE"))
            .build()
        viewModel = getViewModel(this, GooglePayViewModel::class.java, googlePayComponent.viewModelFactory)

        // A null owner means the view was destroyed, so nothing is attached; each new view gets
        // its own enabled observer.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            owner?.let { viewModel.enabled.observe(owner) { setupVisibility(it) } }
        }
    }

    private fun setupVisibility(visible: Boolean) {
        // Look the content view up once and keep it cached until the view is destroyed
        var cachedView = viewCache[R.id.contentView]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(R.id.contentView)
            if (cachedView != null) {
                viewCache[R.id.contentView] = cachedView
            }
        }
        // Stays null before inflation or after the view is gone, and then the visibility change is
        // skipped.
        val contentView = cachedView as FrameLayout?
        contentView?.setVisible(visible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutInflater.inflate(R.layout.tanker_fragment_google_pay, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps the next view from reusing a reference to the destroyed one.
        viewCache.clear()
    }
}
