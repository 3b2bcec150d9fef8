package com.yandex.payment.sdk.ui.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import bank.NspkBank
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.PaymentSession
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.OrderInfo
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentPollingResult
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.core.impl.nspk.BankAppsProvider
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import com.yandex.payment.sdk.model.ChallengeResult
import com.yandex.payment.sdk.model.PaymentCoordinator
import com.yandex.payment.sdk.ui.MethodsScreen
import com.yandex.payment.sdk.ui.preselect.bind.PreselectBindFragment
import com.yandex.payment.sdk.ui.title
import com.yandex.xplat.payment.sdk.NewCard
import java.net.URL
import nspk.NspkBackendApi
import paymentmodel.PaymentOutcome
import paymentresult.PaymentResult
import paymentresult.ResultCallback
import paystate.PaymentEventBus
import paystate.PaymentState
import ru.yandex.mobile.gasstations.R
import sdk.Result
import sdk.SdkConfig

/**
 * Pays the order behind a payment token: shows the amount and the payer's methods (or goes
 * straight to the method the intent names), supplies the chosen one to the card API and polls the
 * payment. A card payment may need a 3-D Secure page; a fast payment (SBP) is finished in a bank
 * app that BankAppsProvider finds among the installed ones from the bank directory. A card or SBP token payment runs
 * through PaymentCoordinator, whose steps show and hide the bank's page. Ends on a result screen.
 * Started with an SBP redirect URL instead, it binds an SBP token the same way.
 */
class PaymentActivity : MethodsScreen() {

    private lateinit var title: TextView
    private lateinit var methods: LinearLayout
    private lateinit var result: TextView
    private lateinit var close: Button
    private var bankAppOpened = false
    private var newCard: NewCard? = null

    private val bankApps by lazy {
        val environment = intent.getParcelableExtra(PaymentKit.EXTRA_ENVIRONMENT) ?: PaymentSdkEnvironment.PRODUCTION
        val config = SdkConfig(environment)
        BankAppsProvider(
            this,
            NspkBackendApi { URL(config.baseUrl()) },
            config,
            intent.getParcelableExtra(PaymentKit.EXTRA_CONSOLE_LOGGING_MODE) ?: ConsoleLoggingMode.AUTOMATIC,
        ) { event, details -> Log.d("PaymentSdk", "$event $details") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paymentsdk_activity_methods)
        title = findViewById(R.id.paymentsdk_title)
        methods = findViewById(R.id.paymentsdk_methods)
        result = findViewById(R.id.paymentsdk_result)
        close = findViewById(R.id.paymentsdk_close)
        title.setText(R.string.paymentsdk_pay_title)
        confirmExits()

        val redirectUrl = intent.getStringExtra(PaymentKit.EXTRA_SBP_REDIRECT_URL)
        if (redirectUrl != null) {
            showLoading()
            background({ api.bindSbpToken(redirectUrl) }) { bound ->
                val status = bound.getOrElse { return@background showError(it) }
                val token = status.purchaseToken ?: return@background showError(IllegalStateException("no purchase token"))
                follow(token, status)
            }
            return
        }
        val token = intent.getParcelableExtra<PaymentToken>(PaymentKit.EXTRA_PAYMENT_TOKEN)?.token
            ?: return finishWithFailure(IllegalArgumentException("payment token is missing"))
        val method = intent.getParcelableExtra<PaymentMethod>(PaymentKit.EXTRA_PAYMENT_METHOD)
        showLoading()
        background({ api.initPayment(token) }) { init ->
            val details = init.getOrElse { return@background showError(it) }
            title.text = getString(R.string.paymentsdk_amount, details.amount, details.currency)
            if (method != null) pay(token, method) else showMethods(details)
        }
    }

    private fun showMethods(details: InternalPaymentApi.PaymentDetails) {
        val filter = settings.paymentMethodsFilter
        val offered = details.methods + listOfNotNull(PaymentMethod.Sbp.takeIf { filter.isSBPAvailable })
        methods.removeAllViews()
        result.visibility = View.GONE
        // The method chosen earlier in this session comes first.
        offered.sortedByDescending { it == PaymentSession.selectedMethod }.forEach { method ->
            methods.addView(Button(this).apply {
                text = method.title(context)
                setOnClickListener { pay(details.token, method) }
            })
        }
        methods.addView(Button(this).apply {
            setText(R.string.paymentsdk_new_card)
            setOnClickListener { enterNewCard(details.token) }
        })
    }

    /** Shows the card form, whose valid card the pay button pays with. */
    private fun enterNewCard(token: String) {
        showForm(true)
        payButton.setOnClickListener { newCard?.let { payNewCard(token, it) } }
        val form = PreselectBindFragment().apply { arguments = bundleOf("START_PAYMENT_AFTER_SELECT" to true) }
        supportFragmentManager.beginTransaction().replace(R.id.container_layout, form).commitNow()
    }

    private fun payNewCard(token: String, card: NewCard) {
        val save = findViewById<CheckBox>(R.id.paymentsdk_save_checkbox).isChecked
        supportFragmentManager.findFragmentById(R.id.container_layout)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        showForm(false)
        showLoading()
        coordinator(token, save).pay(card, null, paymentSteps)
    }

    override fun onResult(result: PaymentResult) {
        newCard = result.card
    }

    // The form only binds in preselect; here it hands its card over instead, so it never completes.
    override fun onPaymentMethodsLoaded(paymentMethods: List<PaymentMethod>?) = Unit

    override fun onComplete() = Unit

    override fun showError(message: String) = showError(IllegalStateException(message))

    private fun pay(token: String, method: PaymentMethod) {
        val methodId = runCatching { api.methodId(method) }.getOrElse { return showError(it) }
        PaymentSession.selectedMethod = method
        showLoading()
        when (method) {
            PaymentMethod.Sbp, PaymentMethod.NewSbpToken -> background({ api.supplyPayment(token, methodId, null) }) { supplied ->
                supplied.getOrElse { return@background showError(it) }
                follow(token, null)
            }
            is PaymentMethod.SbpToken -> coordinator(token).sbpTokenPay(method.id, orderInfo.orderTag.orEmpty(), challengeSteps)
            else -> coordinator(token).pay(method, {}, null, paymentSteps)
        }
    }

    private val orderInfo: OrderInfo get() = intent.getParcelableExtra(PaymentKit.EXTRA_ORDER_INFO) ?: OrderInfo(null, null)

    /** The coordinator of the payment of [token]; a new card paid with it is kept for the payer when [saveNewCard]. */
    private fun coordinator(token: String, saveNewCard: Boolean = false) =
        PaymentCoordinator(PaymentToken(token), orderInfo, api, PaymentEventBus(), PaymentState()).apply {
            payment = api.payment(token, saveNewCard)
            synchronizer = api.synchronizer(token)
        }

    /** Answers a payment's steps with [onStep], and its failure on the result screen, while the screen lives. */
    private fun <T> steps(onStep: (T) -> Unit) = object : ResultCallback<T, PaymentKitError> {
        override fun onSuccess(value: T) {
            if (!isDestroyed) onStep(value)
        }

        override fun onError(error: PaymentKitError) {
            if (!isDestroyed) showError(error)
        }
    }

    /** A payment's steps: the bank's 3-D Secure page shown and hidden, then its result. */
    private val paymentSteps = steps<PaymentOutcome> {
        when (it) {
            is PaymentOutcome.Show3ds -> show3ds(it.url)
            PaymentOutcome.Hidden -> hide3ds()
            PaymentOutcome.Paid -> showSuccess()
        }
    }

    /** An SBP token payment's steps: the bank's page or its challenge, then the result. */
    private val challengeSteps = steps<ChallengeResult> {
        when (it) {
            is ChallengeResult.Redirect -> show3ds(it.url)
            ChallengeResult.Hidden -> hide3ds()
            is ChallengeResult.Challenge -> result.text = it.info.description ?: it.info.bankName.orEmpty()
            is ChallengeResult.Completed -> if (it.result == PaymentPollingResult.SUCCESS) showSuccess() else showError(
                PaymentKitError(PaymentKitError.Kind.payment_timeout, PaymentKitError.Trigger.diehard, null, null, "payment is still processed")
            )
        }
    }

    /** Polls the payment [token]; a payment link that comes first is opened in a bank app. */
    private fun follow(token: String, first: InternalPaymentApi.Status?) {
        val link = first?.paymentUrl
        if (link != null && !bankAppOpened) return showBanks(token, link)
        poll({ api.checkPayment(token) }, { it.paymentUrl != null && !bankAppOpened }) { polled ->
            val status = polled.getOrElse { return@poll showError(it) }
            when {
                status.status == "success" -> showSuccess()
                status.isFinal -> showError(
                    PaymentKitError(PaymentKitError.Kind.unknown, PaymentKitError.Trigger.diehard, null, status.status, "payment failed")
                )
                else -> showBanks(token, status.paymentUrl!!)
            }
        }
    }

    /** The bank apps of the directory that are installed here; the chosen one opens the payment link. */
    private fun showBanks(token: String, link: String) {
        bankApps.getInstalledBankInfo(object : Result<List<NspkBank.InstalledApp>, PaymentKitError> {
            override fun onSuccess(value: List<NspkBank.InstalledApp>) {
                if (isDestroyed) return
                methods.removeAllViews()
                result.visibility = View.VISIBLE
                result.setText(if (value.isEmpty()) R.string.paymentsdk_no_bank_apps else R.string.paymentsdk_choose_bank)
                value.forEach { bank ->
                    methods.addView(Button(this@PaymentActivity).apply {
                        text = bank.name
                        setOnClickListener {
                            val uri = Uri.parse(link).buildUpon().scheme(bank.bankId).build()
                            startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(bank.appInfo.activityInfo.packageName))
                            bankAppOpened = true
                            showLoading()
                            follow(token, null)
                        }
                    })
                }
            }

            override fun onError(error: PaymentKitError) {
                if (!isDestroyed) showError(error)
            }
        })
    }

    private fun showLoading() {
        methods.removeAllViews()
        result.visibility = View.VISIBLE
        result.setText(R.string.paymentsdk_loading_title)
        close.visibility = View.GONE
    }

    private fun showSuccess() {
        methods.removeAllViews()
        result.visibility = View.VISIBLE
        result.setText(R.string.paymentsdk_payment_success)
        close.visibility = View.VISIBLE
        close.setOnClickListener { finishWith(null) }
        val closing = settings.resultScreenClosing
        if (closing.closeAutomatically) Handler(Looper.getMainLooper()).postDelayed({ finishWith(null) }, closing.delayMillis)
    }

    private fun showError(error: Throwable) {
        methods.removeAllViews()
        result.visibility = View.VISIBLE
        result.text = getString(R.string.paymentsdk_error_title) + ": " + error.message
        close.visibility = View.VISIBLE
        close.setOnClickListener { finishWithFailure(error) }
    }
}
