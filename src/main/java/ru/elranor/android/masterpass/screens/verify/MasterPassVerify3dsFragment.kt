/*
 * Shows the 3-D Secure web view and drives one validation through it. onViewCreated launches a job
 * that gets the manager for the phone argument, hands the web view to the SDK and suspends until a
 * MasterPass.Result comes back. A result either reports a token or routes to another verification
 * step. handleVerifyResult maps each outcome to the router call for the mode argument. Closing the
 * screen reports a Validate3dsError, and destroying the view cancels the pending job without
 * reporting anything.
 */
package ru.elranor.android.masterpass.screens.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cardtek.masterpass.attributes.MasterPassWebView
import extensions.setOnClickAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.data.ValidationCallback
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.android.sdk.navigator.data.network.exception.MasterPassException
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.utils.extensions.applyCornerRadius
import ru.yandex.mobile.gasstations.R

class MasterPassVerify3dsFragment : Fragment() {

    companion object {

        private const val MODE_KEY = "MODE_KEY"
        private const val PHONE_KEY = "PHONE_KEY"

        /**
         * Example: in CardBind mode a success becomes finishCardBind(Result.success(Unit)),
         * dropping the token. In LinkAccount mode success and failure both call finishLinkAccount,
         * so the error is lost. VerifyAccount forwards the result unchanged.
         */
        fun handleVerifyResult(fragment: MasterPassVerify3dsFragment, result: Result<String>) {
            when (fragment.mode) {
                MasterPassMode.CardBind -> {
                    result.onSuccess {
                        fragment.router.finishCardBind(Result.success(Unit))
                    }
                    result.onFailure {
                        fragment.router.finishCardBind(Result.failure(it))
                    }
                }
                MasterPassMode.LinkAccount -> {
                    result.onSuccess {
                        fragment.router.finishLinkAccount()
                    }
                    result.onFailure {
                        fragment.router.finishLinkAccount()
                    }
                }
                MasterPassMode.VerifyAccount -> {
                    fragment.router.finishVerification(result)
                }
            }
        }
    }

    private val router by lazy { (requireActivity() as MasterPassActivity).router }
    /**
     * Throws on first use if MODE_KEY is missing or holds a different type.
     */
    private val mode by lazy { requireArguments().getSerializable(MODE_KEY) as MasterPassMode }

    /**
     * Kept so onDestroyView can stop a validation still waiting on the SDK.
     */
    private var verifyJob: Job? = null

    private val masterPassSdk by lazy {
        MasterPassComponent.get(requireContext().applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.fragment_master_pass_three_ds, container, false)
        view.applyCornerRadius(R.dimen.tanker_contanier_radius)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling makes suspendCancellableCoroutine throw CancellationException, which the
        // catch below rethrows instead of reporting.
        verifyJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button_close).setOnClickAction {
            // The failure is routed before router.finish(), so the mode-specific finish call runs
            // first.
            handleVerifyResult(
                this,
                Result.failure<String>(MasterPassException.Validate3dsError())
            )
            router.finish()
        }
        verifyJob = lifecycleScope.launch {
            // Errors here, including a missing PHONE_KEY, are caught and reported as a failed result.
            runCatching {
                val phone = requireArguments().getString(PHONE_KEY)!!
                val manager = masterPassSdk.managerFor(phone)
                val webView: MasterPassWebView = requireView().findViewById(R.id.webView)
                // The coroutine stays suspended until the continuation, passed with the manager to
                // ValidationCallback, is resumed.
                val result = suspendCancellableCoroutine<MasterPass.Result> { cont ->
                    manager.service.validateTransaction3D(webView, ValidationCallback(cont, manager))
                }
                // Only Success reports a result here. Verify opens a further verification step,
                // and any other result type leaves nothing reported.
                if (result is MasterPass.Result.Success) {
                    handleVerifyResult(this@MasterPassVerify3dsFragment, Result.success(result.token))
                } else if (result is MasterPass.Result.Verify) {
                    router.openVerification(result.type)
                }
            }.onFailure {
                // Rethrowing lets cancellation end the coroutine normally rather than count as a
                // failed check.
                if (it is CancellationException) throw it
                handleVerifyResult(this@MasterPassVerify3dsFragment, Result.failure(it))
            }
        }
    }
}
