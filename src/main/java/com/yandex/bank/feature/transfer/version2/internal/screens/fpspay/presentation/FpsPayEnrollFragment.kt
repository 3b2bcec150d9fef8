/*
 * Screen fragment that renders a view model's Resource state for an enrollment flow and sends user
 * actions back to that view model. Each render reads the state: Loading swaps the button for a
 * spinner, Error shows the error view, and Success fills the toolbar, image, texts and button, and
 * opens or updates a bottom sheet while an account selection is present. Account picking runs
 * through shared view model state: the list listener stores the tentative choice in
 * bottomSheetState, and the sheet's primary button copies it into selectedAccount and clears
 * bottomSheetState. A fragment result listener calls enroll again with a verification token from
 * the two-factor screen.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getScreenParams
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import databinding.BankSdkFpsPayEnrollBinding
import com.yandex.bank.core.mvp.SideEffect
import fpspay.FpsPayEnrollViewState
import java.util.LinkedHashMap
import logging.Logger
import org.json.JSONArray
import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity
import paymentmethodui.PaymentMethodListener
import resource.Resource
import resource.dataOrNull
import ru.yandex.mobile.gasstations.R
import androidx.fragment.app.setFragmentResultListener

/**
 * Builds its view model from the factory and the screen params, and uses the two-factor provider
 * only to parse results delivered under the CONFIRM_FPS_PAY key.
 */
internal class FpsPayEnrollFragment(
    private val factory: FpsPayEnrollViewModel.Factory,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider
) : BaseMvvmFragment<BankSdkFpsPayEnrollBinding, Resource<FpsPayEnrollViewState>, FpsPayEnrollViewModel>(
    false,
    viewModelClass = FpsPayEnrollViewModel::class.java
) {

    /**
     * Holds the one sheet shown while the state has an account selection; null means the next
     * render that has a selection creates a new sheet and reports the open event.
     */
    private var bottomSheet: BottomSheetDialogView? = null

    /**
     * Wires all click listeners once, when the binding is created; render only changes content and
     * visibility.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkFpsPayEnrollBinding {
        val binding = BankSdkFpsPayEnrollBinding.inflate(inflater)
        with(binding) {
            fpsPayEnrollErrorView.setPrimaryButtonOnClickListener {
                // Retry from the error view asks the view model to load the data again.
                viewModel.requestData()
            }
            fpsPayEnrollButton.setOnClickListener {
                // The enroll button passes no verification token; a token comes later through the
                // fragment result listener in onViewCreated.
                viewModel.onEnrollButtonClick(null)
            }

            fpsPayEnrollToolbar.setSubtitleClickListener {
                // Tapping the subtitle opens the account picker, but only when the loaded state
                // has more than one account.
                onToolbarClick()
            }
            fpsPayEnrollToolbar.setOnCloseButtonClickListener {
                viewModel.router.exit()
            }
            // Without LinkMovementMethod, the link spans built from buttonDescription in render
            // would show but would not react to taps.
            fpsPayEnrollButtonDescription.movementMethod = LinkMovementMethod.getInstance()

            // This return sits inside with(binding) and returns from createBinding itself.
            return binding
        }
    }

    override fun onDestroyView() {
        // The sheet is closed and dropped, so the next render after the view is recreated builds a
        // new sheet and reports the open event again.
        bottomSheet?.close()
        bottomSheet = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered on each view creation; the result carries either a verification token, which
        // repeats the enroll call with that token, or a cancel, which is ignored.
        setFragmentResultListener(
            TransferTwoFactorScreenProvider.Request.CONFIRM_FPS_PAY.key
        ) { _, result ->
            when (val twoFactorResult = twoFactorScreenProvider.parseResult(result)) {
                is TransferTwoFactorScreenProvider.TwoFactorResult.VerificationToken -> {
                    viewModel.onEnrollButtonClick(twoFactorResult.verificationToken)
                }

                TransferTwoFactorScreenProvider.TwoFactorResult.Cancel -> { /*no-op*/
                }
            }
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Only this view model's ViewEffect type is handled; any other side effect is dropped.
        val viewEffect = sideEffect as? FpsPayEnrollViewModel.ViewEffect ?: return
        when (viewEffect) {
            is FpsPayEnrollViewModel.ViewEffect.ShowAlertDialog -> {
                // A null title or description falls back to the generic string resources, so the
                // dialog and the analytics event always have text.
                val title = viewEffect.title ?: getString(R.string.bank_sdk_transfer_sbp_account_bind_failed)
                val description = viewEffect.description ?: getString(R.string.bank_sdk_transfer_sbp_try_again)
                val builder = AlertDialog.Builder(requireContext())
                    .setTitle(title)
                    .setMessage(description)

                // The close button has an empty handler, so it only dismisses the dialog.
                builder.setNegativeButton(getString(R.string.bank_sdk_transfer_sbp_close)) { _, _ -> }
                // The positive button reports the FAILED status through returnToSbpApp.
                builder.setPositiveButton(getString(R.string.bank_sdk_transfer_sbp_to_sbpay_app)) { _, _ ->
                    viewModel.returnToSbpApp(FpsPayEnrollViewModel.ReturnToSbpStatus.FAILED)
                }

                builder.show()
                val params = LinkedHashMap<String, Any>(1)
                // The error text joins title and description with ". ", e.g. title "A" and
                // description "B" give "A. B".
                params["error"] = "$title. $description"
                viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                    "card.main_screen.sbpay.connect.error",
                    params
                )
            }
        }
    }

    override fun render(viewState: Resource<FpsPayEnrollViewState>) {
        with(binding) {
            // The error view is cleared on every render; only the Error branch draws it again.
            fpsPayEnrollErrorView.render(null)

            val isLoading = viewState is Resource.Loading
            // INVISIBLE rather than GONE keeps the layout size while the spinner and button swap
            // places.
            loadingState.root.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
            fpsPayEnrollButton.visibility = if (!isLoading) View.VISIBLE else View.INVISIBLE
            when (viewState) {
                is Resource.Success -> {
                    val viewData = viewState.data
                    fpsPayEnrollToolbar.setState(viewData.toolbarState)
                    viewData.image.loadInto(fpsPayEnrollImage)
                    fpsPayEnrollTitle.text = viewData.title.toCharSequence(requireContext())
                    fpsPayEnrollDescription.text = viewData.description.toCharSequence(requireContext())
                    // A null or empty buttonDescription hides the view with GONE, so it takes no
                    // space.
                    fpsPayEnrollButtonDescription.visibility =
                        if (!viewData.buttonDescription.isNullOrEmpty()) View.VISIBLE else View.GONE
                    fpsPayEnrollButtonDescription.text = viewData.buttonDescription?.let {
                        // Each link tap reports an analytics event first and then opens the URL
                        // through the view model's deeplink resolver.
                        it.toSpanned { url ->
                            viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                                "card.main_screen.sbpay.docs.intiated",
                                null
                            )
                            viewModel.deeplinkResolver.open(url)
                        }
                    }
                    // The button state comes from a lambda that returns viewData.buttonState.
                    fpsPayEnrollButton.render { viewData.buttonState }
                    val accountSelectionViewState = viewData.accountSelection
                    // A non-null accountSelection means the sheet should be visible; null means
                    // any open sheet is closed.
                    if (accountSelectionViewState != null) {
                        // The sheet state is rebuilt on every render; its content lambda creates a
                        // new SelectPaymentMethodView bound to the current items with the shared
                        // listener.
                        val bottomSheetDialogState = BottomSheetDialogView.State(
                            contentView = BottomSheetDialogView.State.CustomViewContent {
                                val selectPaymentMethodView = SelectPaymentMethodView(requireContext())
                                selectPaymentMethodView.setListener(paymentMethodListener)
                                selectPaymentMethodView.bind(accountSelectionViewState.items)
                                selectPaymentMethodView
                            },
                            primary = BankButtonView.State.Default(
                                text = Text.Resource(R.string.bank_sdk_deposit_payment_method_select_action)
                            )
                        )
                        // An existing sheet is reused, so the open event and show() happen only
                        // when no sheet is stored yet.
                        val dialog = bottomSheet ?: run {
                            // Reports the accounts offered for selection when the sheet is first shown
                            val state = viewModel.getState().dataOrNull
                            if (state != null) {
                                // The event lists account titles from realFpsPayInfo as a JSON
                                // array string, e.g. titles A and B give ["A","B"].
                                val accountsList = JSONArray(state.realFpsPayInfo.accounts.map { it.title }).toString()
                                val params = LinkedHashMap<String, Any>(1)
                                params["accounts_list"] = accountsList
                                viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                                    "card.main_screen.sbpay.connecting_account.open",
                                    params
                                )
                            }

                            BottomSheetDialogView(root.context).apply {
                                this.binding.primaryButton.setOnClickListener {
                                    onBottomSheetPrimaryAction()
                                }
                                // Any dismissal, including a swipe or tap outside, writes a null
                                // bottomSheetState back to the view model.
                                setOnDismissListener {
                                    viewModel.setState(viewModel.getState().map { it.copy(bottomSheetState = null) })
                                }
                                show(requireActivity(), null)
                                bottomSheet = this
                            }
                        }
                        // The rebuilt state is applied to the new or reused sheet on every render.
                        dialog.setState(bottomSheetDialogState)
                    } else {
                        bottomSheet?.close()
                        bottomSheet = null
                    }
                }

                is Resource.Error -> {
                    fpsPayEnrollErrorView.render(
                        ErrorView.State(viewState.throwable)
                    )
                    fpsPayEnrollToolbar.setState(
                        TransferToolbarView.State.Default
                    )
                }

                is Resource.Loading -> {
                    fpsPayEnrollToolbar.setState(
                        TransferToolbarView.State.Default
                    )
                }
            }
        }
    }

    /**
     * getScreenParams returns a Parcelable, and the cast throws ClassCastException if it is not
     * FpsPayScreenParams.
     */
    override fun createViewModel(): FpsPayEnrollViewModel = factory.create(getScreenParams<android.os.Parcelable>() as FpsPayScreenParams)

    private fun onToolbarClick() {
        val state = viewModel.getState().dataOrNull
        if (state != null && state.hasMultipleAccounts) {
            // The sheet state is built by the view model from the loaded data and stored in the
            // state.
            viewModel.setState(viewModel.getState().map {
                it.copy(bottomSheetState = viewModel.createBottomSheetState(state))
            })
        }
    }

    /**
     * Confirms the account chosen in the sheet. It resolves the sheet's selected id against the
     * full account list and reports the change. Nothing happens when there is no sheet state or no
     * account matches; both cases are logged.
     */
    private fun onBottomSheetPrimaryAction() {
        val state = viewModel.getState().dataOrNull
        val currentBottomSheetState = viewModel.getState().map { it.bottomSheetState }.dataOrNull
        if (currentBottomSheetState == null) {
            Logger.error("[fps-pay] onBottomSheetPrimaryAction null bottomSheetState")
            return
        }
        // Matching is by id only; the first account with that id wins, and a null state or account
        // list gives null.
        val account = state?.realFpsPayInfo?.accounts?.firstOrNull {
            it.id == currentBottomSheetState.selectedAccount.id
        }
        if (account != null) {
            val params = LinkedHashMap<String, Any>(1)
            params["account_type"] = account.title
            viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                "card.main_screen.sbpay.connecting_account.changed",
                params
            )
            // Two separate setState calls in this order: the selection is stored first, then the
            // sheet state is cleared. Each reads the latest state.
            viewModel.setState(viewModel.getState().map { it.copy(selectedAccount = account) })
            viewModel.setState(viewModel.getState().map { it.copy(bottomSheetState = null) })
            return
        }
        Logger.error("[fps-pay] Couldn't find fps pay account in available accounts")
    }

    /**
     * Of all the callbacks, only onAccountSelected acts; it updates the sheet's tentative choice
     * and does not change selectedAccount.
     */
    private val paymentMethodListener = object : PaymentMethodListener {
        override fun onAccountSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity) {
            val currentBottomSheetState = viewModel.getState().map { it.bottomSheetState }.dataOrNull
            if (currentBottomSheetState == null) {
                // A selection with no bottomSheetState in the state is only logged.
                Logger.error("[fps-pay] onSelectedAccountChanged null state")
            } else {
                viewModel.setState(viewModel.getState().map {
                    it.copy(bottomSheetState = currentBottomSheetState.copy(selectedAccount = accountPaymentMethodEntity))
                })
            }
        }

        // The remaining callbacks have empty bodies, so those list actions do nothing on this
        // screen.
        override fun onAdditionalButtonClick(additionalButtonEntity: AdditionalButtonEntity) {}

        override fun onTopUpClick() {}

        override fun onCloseClick() {}

        override fun onAddCardClick() {}

        override fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity) {}

        override fun onShowAllClick() {}
    }
}
