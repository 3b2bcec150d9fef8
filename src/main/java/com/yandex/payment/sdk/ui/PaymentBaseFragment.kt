package com.yandex.payment.sdk.ui

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** A screen of the SDK's activities, holding its view binding while its view lives. */
internal abstract class PaymentBaseFragment<B : ViewBinding> : Fragment() {

    /** The view binding, set in onCreateView and dropped with the view. */
    protected var scopes: B? = null

    protected var binding: B
        get() = requireBinding()
        set(value) {
            scopes = value
        }

    fun requireBinding(): B = checkNotNull(scopes) { "the view of $this is not created" }

    /** Goes back from this screen to the one before it. */
    fun closeView() = parentFragmentManager.popBackStack()

    override fun onDestroyView() {
        super.onDestroyView()
        scopes = null
    }
}
