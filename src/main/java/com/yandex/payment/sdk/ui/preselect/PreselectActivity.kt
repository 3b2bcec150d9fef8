package com.yandex.payment.sdk.ui.preselect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.payment.sdk.PaymentSession
import com.yandex.payment.sdk.ui.PaymentScreen
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.preselect.select.PreselectViewModel
import com.yandex.payment.sdk.ui.title
import ru.yandex.mobile.gasstations.R

/**
 * The payer's payment methods before any payment: the bound cards and SBP tokens from the
 * backend, and fast payment when the settings allow it. A new card can be bound from here. Answers
 * the chosen PaymentMethod.
 */
open class PreselectActivity : PaymentScreen() {

    private lateinit var methods: LinearLayout
    private lateinit var message: TextView

    private val viewModel: PreselectViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                PreselectViewModel(api, settings.paymentMethodsFilter) as T
        })[PreselectViewModel::class.java]
    }

    private val bindCard = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) load()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paymentsdk_activity_methods)
        findViewById<TextView>(R.id.paymentsdk_title).setText(R.string.paymentsdk_select_method_button)
        methods = findViewById(R.id.paymentsdk_methods)
        message = findViewById(R.id.paymentsdk_result)
        findViewById<Button>(R.id.paymentsdk_add_card).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                bindCard.launch(Intent(intent).setClass(this@PreselectActivity, BindCardActivity::class.java))
            }
        }
        viewModel.stateLiveData.observe(this, ::show)
        if (savedInstanceState == null) load()
    }

    private fun load() = viewModel.loadAvailableMethods()

    private fun show(state: PreselectViewModel.State) {
        when (state) {
            PreselectViewModel.State.Loading -> Unit
            is PreselectViewModel.State.Error -> finishWithError(state.error)
            is PreselectViewModel.State.Methods -> {
                methods.removeAllViews()
                state.methods.forEach { method ->
                    methods.addView(Button(this).apply {
                        text = method.title(context)
                        setOnClickListener {
                            PaymentSession.selectedMethod = method
                            finishWithData(method)
                        }
                    })
                }
                message.visibility = if (state.methods.isEmpty()) View.VISIBLE else View.GONE
                message.setText(R.string.paymentsdk_no_methods)
            }
        }
    }
}
