/*
 * Hosts one payment kit flow per launch and publishes its result. createIntent packs the payment
 * kit intent and the screen type into extras. On a fresh start, onCreate reads them back and
 * starts the matching activity-result launcher. Each launcher callback converts the returned data
 * to a result, pushes it to the shared observables and finishes. While alive, the activity records
 * the bank name reported by SbpEvents.bankSelected.
 */
package ru.yandex.yx_payment.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import di.YxPaymentDependencies
import events.EventObserver
import events.SbpEvents
import observables.YxPaymentsObservables

internal class YxPaymentActivity : AppCompatActivity() {

    companion object launcher {
        fun createIntent(
            context: Context,
            intent: Intent,
            params: YxPaymentScreenParams,
        ): Intent = Intent(context, YxPaymentActivity::class.java).apply {
            // NEW_TASK allows starting this activity from a non-activity context, and NO_ANIMATION
            // means the host itself shows no transition.
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            putExtra("EXTRA_PAYMENT_KIT_INTENT", intent)
            putExtra("EXTRA_SCREEN_PARAMS", params)
        }
    }

    /**
     * Results go through this shared object, so subscribers elsewhere receive them even though the
     * activity finishes right after.
     */
    private val observables: YxPaymentsObservables = YxPaymentDependencies.yxPaymentsObservables
    /**
     * Keeps the latest bank name reported while this activity observes bank selection.
     */
    private var selectedBankName: String? = null

    private val sbpSelectedObserver = EventObserver<String> { bankName ->
        selectedBankName = bankName
    }

    /**
     * Activity-result launchers must be registered before the activity reaches STARTED, so they
     * are created as field initializers rather than later.
     */
    private val bindCardLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { intent ->
        val result = YxPaymentKit.bindCardResultFromResultIntent(intent.data)
        observables.bindCardResultObservable.onNext(result)
        finish()
    }

    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { intent ->
        val result = Payment.resultFromIntent(intent.data)
        observables.paymentResultObservable.onNext(result)
        finish()
    }
    private val bindSbpTokenLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { intent ->
        val result = BindSbpToken.resultFromIntent(intent.data)
        observables.bindSbpTokenResultObservable.onNext(result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SbpEvents.bankSelected.addObserver(sbpSelectedObserver)

        // On recreation the earlier flow is still pending and its result still arrives at the
        // registered launcher, so launching again would start a second flow.
        if (savedInstanceState == null) {
            val paymentKitIntent = intent.getParcelableExtra<Intent>(
                "EXTRA_PAYMENT_KIT_INTENT",
            )
            // The cast throws if the extra is missing or is of another type.
            val params = intent.getSerializableExtra("EXTRA_SCREEN_PARAMS") as YxPaymentScreenParams

            when (params) {
                YxPaymentScreenParams.BindCard -> bindCardLauncher.launch(paymentKitIntent)
                YxPaymentScreenParams.BindSbpToken -> bindSbpTokenLauncher.launch(paymentKitIntent)
                YxPaymentScreenParams.Payment -> paymentLauncher.launch(paymentKitIntent)
            }
        }
    }

    override fun onDestroy() {
        // Removing the observer keeps the event source from holding a reference to a destroyed
        // activity.
        SbpEvents.bankSelected.removeObserver(sbpSelectedObserver)
        super.onDestroy()
    }

}
