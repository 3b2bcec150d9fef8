/*
 * Drives the method list from PreselectViewModel's state: show() builds one button per method, and
 * a tap stores that method in PaymentSession and finishes with it. The add-card button pushes
 * PreselectBindFragment onto the back stack. When the fragment binds a card,
 * onPaymentMethodsLoaded reloads the list, and onComplete pops the form. The pay button runs the
 * callbacks holder's payAction.
 */
package com.yandex.payment.sdk.ui.preselect

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.payment.sdk.PaymentSession
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.ui.MethodsScreen
import com.yandex.payment.sdk.ui.preselect.bind.PreselectBindFragment
import com.yandex.payment.sdk.ui.preselect.select.PreselectViewModel
import com.yandex.payment.sdk.ui.title
import paymentresult.PaymentResult
import ru.yandex.mobile.gasstations.R

/**
 * The payer's payment methods before any payment: the bound cards and SBP tokens from the
 * backend, and fast payment when the settings allow it. A new card can be bound from here, in
 * PreselectBindFragment. Answers the chosen PaymentMethod.
 */
open class PreselectActivity : MethodsScreen() {

    private lateinit var methods: LinearLayout
    private lateinit var message: TextView

    /**
     * ViewModelProvider keeps one instance per screen across configuration changes, and builds it
     * with the screen's api and methods filter only the first time.
     */
    private val viewModel: PreselectViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                PreselectViewModel(api, settings.paymentMethodsFilter) as T
        })[PreselectViewModel::class.java]
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paymentsdk_activity_methods)
        findViewById<TextView>(R.id.paymentsdk_title).setText(R.string.paymentsdk_select_method_button)
        methods = findViewById(R.id.paymentsdk_methods)
        message = findViewById(R.id.paymentsdk_result)
        // payAction is read when the button is tapped, so the tap runs whatever action is
        // registered then, and does nothing when none is.
        payButton.setOnClickListener { component.paymentCallbacksHolder().payAction?.invoke() }
        findViewById<Button>(R.id.paymentsdk_add_card).apply {
            visibility = View.VISIBLE
            setOnClickListener { addCard() }
        }
        confirmExits()
        // The form's screen shows while it is on the back stack; going back shows the list.
        supportFragmentManager.addOnBackStackChangedListener { showForm(supportFragmentManager.backStackEntryCount > 0) }
        // Also applied once now, because a recreated screen may already hold the form on its back
        // stack and the listener fires only on changes.
        showForm(supportFragmentManager.backStackEntryCount > 0)
        viewModel.stateLiveData.observe(this, ::show)
        // Only on a fresh start: after recreation, the retained view model's LiveData hands its
        // last state to the new observer.
        if (savedInstanceState == null) load()
    }

    private fun load() = viewModel.loadAvailableMethods()

    private fun addCard() {
        val fragment = PreselectBindFragment().apply {
            arguments = bundleOf("ARG_IS_BACK_BUTTON_ENABLED" to true, "START_PAYMENT_AFTER_SELECT" to false)
        }
        // The back-stack entry lets back, or onComplete's pop, bring the list back.
        supportFragmentManager.beginTransaction().replace(R.id.container_layout, fragment).addToBackStack(null).commit()
    }

    /** A card was bound: the list is loaded again. */
    override fun onPaymentMethodsLoaded(paymentMethods: List<PaymentMethod>?) = load()

    // This screen only binds (START_PAYMENT_AFTER_SELECT is false), so no card comes to pay with.
    override fun onResult(result: PaymentResult) = Unit

    override fun onComplete() {
        supportFragmentManager.popBackStack()
    }

    /**
     * A later method list overwrites this text and may hide it.
     */
    override fun showError(message: String) {
        this.message.visibility = View.VISIBLE
        this.message.text = message
    }

    private fun show(state: PreselectViewModel.State) {
        when (state) {
            PreselectViewModel.State.Loading -> Unit
            is PreselectViewModel.State.Error -> finishWithFailure(state.error)
            is PreselectViewModel.State.Methods -> {
                // Rebuilt from scratch, since load() runs again after each bound card.
                methods.removeAllViews()
                state.methods.forEach { method ->
                    methods.addView(Button(this).apply {
                        text = method.title(context)
                        setOnClickListener {
                            // PaymentActivity lists the session's selected method first.
                            PaymentSession.selectedMethod = method
                            analytics.CardNumberAnalytics.analyticsReporter.report(method)
                            finishWith(method)
                        }
                    })
                }
                // The same view is the empty-list notice; hiding it when methods exist also clears
                // an earlier error message.
                message.visibility = if (state.methods.isEmpty()) View.VISIBLE else View.GONE
                message.setText(R.string.paymentsdk_no_methods)
            }
        }
    }
}
