package com.yandex.payment.sdk.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.yandex.payment.sdk.ui.preselect.bind.PreselectBindFragment
import com.yandex.payment.sdk.ui.view.payment.PaymentButtonView
import ru.yandex.mobile.gasstations.R

/**
 * A screen of the methods layout that can show the card form (PreselectBindFragment) in place of
 * the list, with the pay button the form drives.
 */
abstract class MethodsScreen : PaymentScreen(), PreselectBindFragment.PreselectCallbacks {

    protected val payButton: PaymentButtonView by lazy { findViewById(R.id.paymentsdk_pay_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? PreselectBindFragment)?.callbacks = this
        }
        super.onCreate(savedInstanceState)
    }

    /** Shows the card form and its pay button in place of the list, or the list again. */
    protected fun showForm(shown: Boolean) {
        findViewById<View>(R.id.paymentsdk_methods_view).visibility = if (shown) View.GONE else View.VISIBLE
        findViewById<View>(R.id.container_layout).visibility = if (shown) View.VISIBLE else View.GONE
        payButton.visibility = if (shown) View.VISIBLE else View.GONE
    }

    override fun setPayButtonText(text: String) = payButton.setTitle(text)

    override fun setPayButtonEnabled(enabled: Boolean) {
        payButton.isEnabled = enabled
    }

    override fun setPayButtonState(state: PaymentButtonView.State) = payButton.setState(state)

    override fun runWhenReady(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** The form ended (bound or failed): its result shows without the pay button. */
    override fun onCancel() {
        payButton.visibility = View.GONE
    }
}
