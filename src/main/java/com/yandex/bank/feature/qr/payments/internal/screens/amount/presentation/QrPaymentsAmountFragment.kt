/*
 * Drives the QR payment amount screen, where the amount is typed in or shown fixed, and a main
 * button either handles pending validation, shakes the input or opens confirmation. Each edit is
 * parsed into a BigDecimal, written into the view model state and re-validated, and render then
 * redraws widgets, loading, error, cashback, tooltip and the payment-method bottom sheet from each
 * AmountViewState. The last rendered state is cached so onResume and showTooltip can compare
 * against it. Tooltip and bottom sheet live in fields that are dismissed in onStop and dropped in
 * onDestroyView, which also sets shouldReload so the next onViewCreated calls processDeeplink
 * again.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import animations.playAnimation
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.fragmentArgsLazy
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.TextWatcherAdapter
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import com.yandex.bank.widgets.common.keyboard.bindToEditText
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import databinding.QrPaymentsInputBinding
import com.yandex.bank.core.mvp.SideEffect
import images.ImageModel
import listeners.SelectPaymentMethodListener
import logging.logError
import mappers.toConfirmationParams
import bottomsheet.BottomSheetAccountItem
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity as PaymentMethodItem
import ru.yandex.mobile.gasstations.R
import viewstate.AmountViewState
import viewstate.BottomSheetState
import viewstate.ValidationState
import java.math.BigDecimal

/**
 * Acts as the payment-method listener for the bottom sheet, but only account changes are handled;
 * every other callback at the end of the class does nothing.
 */
internal class QrPaymentsAmountFragment(
    private val viewModelFactory: QrPaymentsAmountViewModel.Factory
) : BaseMvvmFragment<QrPaymentsInputBinding, AmountViewState, QrPaymentsAmountViewModel>(
    viewModelClass = QrPaymentsAmountViewModel::class.java
), SelectPaymentMethodListener {

    /**
     * Screen params come from the fragment arguments and are read lazily, first when the view
     * model is created.
     */
    private val screenParams by fragmentArgsLazy<QrPaymentsAmountScreenParams>()
    /**
     * Holds the state from the previous render; it is null before the first render and after
     * onDestroyView.
     */
    private var viewState: AmountViewState? = null
    private var tooltip: Tooltip? = null
    private var bottomSheet: BottomSheetDialogView? = null

    override fun createBinding(inflater: LayoutInflater, group: ViewGroup?): QrPaymentsInputBinding {
        return QrPaymentsInputBinding.inflate(inflater, group, false).apply {
            // Every keystroke pushes the parsed amount into the state and re-validates with false,
            // while the button path passes true.
            qrPaymentsAmountInput.addTextChangedListener(TextWatcherAdapter { editable ->
                val amount = editable.toString()
                val state = viewModel.viewState
                // When the text can't be parsed, the amount becomes zero rather than keeping the
                // previous value.
                val decimal = NumberFormatUtils.inputToBigDecimal(amount) ?: BigDecimal.ZERO
                viewModel.updateState(state.copy(amount = decimal))
                viewModel.validateAmount(false)
            })
            qrPaymentsStadiumButton.setOnClickListener {
                // With pending validation the button never navigates: Bnpl shakes the input,
                // Installments opens its flow, and None or Limits re-run validation with true.
                if (viewModel.viewState.hasValidation) {
                    when (viewModel.viewState.validationType) {
                        is ValidationState.Bnpl ->
                            viewModel.showSideEffect(QrPaymentsAmountViewModel.Effect.Reset)
                        is ValidationState.Installments -> viewModel.onInstallmentsClick()
                        ValidationState.None,
                        is ValidationState.Limits -> viewModel.validateAmount(true)
                    }
                } else {
                    // The check is inclusive, so an amount equal to MIN_AMOUNT is also treated as
                    // too small and only triggers the shake.
                    val isAmountTooSmall =
                        viewModel.viewState.amount <= QrPaymentsAmountViewModel.MIN_AMOUNT
                    if (isAmountTooSmall) {
                        viewModel.showSideEffect(QrPaymentsAmountViewModel.Effect.Reset)
                    }
                    if (!isAmountTooSmall) {
                        // Confirmation params are built from the current state plus payment and
                        // display settings, with null as the last argument.
                        viewModel.router.navigateTo(
                            viewModel.screenFactory.createConfirmationScreen(
                                toConfirmationParams(
                                    viewModel.viewState,
                                    viewModel.featureConfig.paymentSettings(),
                                    viewModel.featureConfig.displaySettings(),
                                    null
                                )
                            )
                        )
                    }
                }
            }
            keyboard.bindToEditText(qrPaymentsAmountInput)
            errorView.setChangeVisibilityWithDelay(false)
            // The error view's primary button retries by running processDeeplink again.
            errorView.setPrimaryButtonOnClickListener { viewModel.processDeeplink() }
            qrPaymentsAmountToolbar.setOnClickListener { requireActivity().onBackPressed() }
        }
    }

    override fun createViewModel(): QrPaymentsAmountViewModel {
        return viewModelFactory.create(screenParams)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.analytics.reporter.reportEvent("qr.payment.shown", null)
        if (viewModel.viewState.shouldReload) {
            viewModel.processDeeplink()
        }
        // The flag is cleared after the check so later view creations reload only after
        // onDestroyView sets it back to true.
        viewModel.mutateState { copy(shouldReload = false) }
        binding.qrPaymentsAmountInput.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        val temp = viewState

        // A null temp also satisfies the first check, so the explicit non-null test is what
        // restricts this to a cached DEFAULT state with no payment-method sheet.
        if (temp?.paymentMethods == null
            && temp?.status == AmountStatus.DEFAULT
            && temp != null
        ) {
            // Leaves onResume early when the cached state carries no tooltip.
            val tooltipState = temp.tooltip ?: return

            val title = tooltipState.title
            val subtitle = tooltipState.subtitle
            val icon = tooltipState.icon

            tooltip?.dismiss()
            // Clearing the field defeats the same-tooltip check in showTooltip, so the tooltip
            // hidden in onStop is rebuilt and shown again.
            tooltip = null

            if (title != null) {
                showTooltip(title, subtitle, icon)
            }
        }
    }

    override fun onStop() {
        // Only dismisses; the field stays set until onResume or onDestroyView clears it.
        tooltip?.dismiss()
        super.onStop()
    }

    override fun onDestroyView() {
        bottomSheet?.close()
        bottomSheet = null
        tooltip = null
        viewState = null
        // Marks the state for reload so a recreated view runs processDeeplink again.
        viewModel.mutateState { copy(shouldReload = true) }
        viewModel.analytics.reporter.reportEvent("qr.payment.closed", null)
        super.onDestroyView()
    }

    override fun render(state: AmountViewState) {
        with(binding) {
            qrPaymentsWidgetView.apply {
                // isInvisible keeps the layout space; the widget shows only when present and the
                // status is DEFAULT.
                isInvisible = !(state.widgetsState.widget != null &&
                    state.status == AmountStatus.DEFAULT)
                setOnActionListener { viewModel.onWidgetAction(it) }
                setState(state.widgetsState.widget)
            }

            qrPaymentsUnconditionalWidgetView.apply {
                isInvisible = !(state.widgetsState.unconditionalWidget != null &&
                    state.status == AmountStatus.DEFAULT)

                clickListener = { viewModel.onWidgetAction(it.action) }
                // With no unconditional widget nothing is rendered, and the view stays hidden by
                // the line above.
                state.widgetsState.unconditionalWidget?.let { widgetState ->
                    qrPaymentsUnconditionalWidgetView.render(widgetState)
                }
            }

            loadingState.root.isInvisible = state.status != AmountStatus.LOADING
            errorView.render(state.errorState)

            // не перезаписываем поле, если в нём уже введена та же сумма
            val nullForEquality = state.amount.takeIf {
                // Writing the text would fire the watcher and push the amount back into state, so
                // the field is rewritten only when it differs. BigDecimal equality also compares
                // scale, and a field that can't be parsed gives null, which never matches, so that
                // field is always rewritten.
                it != NumberFormatUtils.inputToBigDecimal(qrPaymentsAmountInput.text.toString())
            }
            nullForEquality?.let { amount ->
                qrPaymentsAmountInput.setText(NumberFormatUtils.formatAmount(amount))
            }

            // сумму нельзя редактировать
            if (!viewModel.isSbp) {
                // For non-SBP payments the field is made read-only again on every render and the
                // keypad below is hidden.
                qrPaymentsAmountInput.apply {
                    isFocusable = false
                    keyListener = null
                    setBackgroundColor(0)
                }
            }
            qrPaymentsInputAmountCurrency.text = state.currencyText
            qrPaymentsAmountToolbar.setState(state.toolbarState)
            keyboard.isVisible = viewModel.isSbp
            qrPaymentsPaymentPurpose.text = state.paymentPurpose

            state.stadiumButtonState?.let { qrPaymentsStadiumButton.render(it) }

            // The button is shown only when neither widget is present and the status is DEFAULT,
            // so the button and the widgets never appear together.
            qrPaymentsStadiumButton.isInvisible = !(state.widgetsState.unconditionalWidget == null &&
                state.widgetsState.widget == null &&
                state.status == AmountStatus.DEFAULT)

            qrPaymentsCashback.isVisible = state.cashback != null
            state.cashback?.let { cashback ->
                val cashbackBinding = qrPaymentsCashback.binding
                loadImage(cashback.image, cashbackBinding.cashbackViewImage)
                cashbackBinding.cashbackViewTitle.text =
                    cashback.title.toCharSequence(qrPaymentsCashback.context)
                cashbackBinding.cashbackViewSubtitle.text =
                    cashback.subtitle.toCharSequence(qrPaymentsCashback.context)
            }

            // Bottom sheet and tooltip are updated only in DEFAULT; in other statuses they keep
            // whatever was shown last.
            if (state.status == AmountStatus.DEFAULT) {
                renderBottomSheet(state)

                val tooltipState = state.tooltip
                val title = tooltipState?.title
                if (tooltipState != null && title != null) {
                    // showTooltip runs on every DEFAULT render and compares against the cached
                    // viewState, which still holds the previous state here.
                    showTooltip(
                        title = title,
                        subtitle = tooltipState.subtitle,
                        icon = tooltipState.icon
                    )
                }

                // A state without a tooltip or without a title removes any tooltip that is
                // showing.
                if (tooltipState == null || title == null) {
                    tooltip?.hide()
                    tooltip = null
                }
            }
        }

        // Cached last so the tooltip comparisons made during this render see the previous state.
        viewState = state
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Effects from other view models are ignored.
        if (sideEffect !is QrPaymentsAmountViewModel.Effect) return
        if (sideEffect == QrPaymentsAmountViewModel.Effect.Reset) {
            binding.qrPaymentsAmountInput.playAnimation(R.anim.bank_sdk_animation_wiggle)
            binding.qrPaymentsInputAmountCurrency.playAnimation(R.anim.bank_sdk_animation_wiggle)
        } else if (sideEffect is QrPaymentsAmountViewModel.Effect.ShowSnackBar) {
            SnackBar.show(
                requireActivity(),
                sideEffect.text,
                sideEffect.style
            )
        }
    }

    private fun showTooltip(
        title: Text,
        subtitle: Text?,
        icon: ImageModel?
    ) {
        // The comparison uses the previous render's tooltip and checks only title and subtitle, so
        // a change of icon alone does not rebuild it.
        val tooltipState = viewState?.tooltip

        if (title == tooltipState?.title
            && subtitle == tooltipState?.subtitle
            && tooltip != null
        ) {
            // тот же тултип уже показан
            return
        }

        tooltip?.dismiss()

        val builder = Tooltip.Builder.create(requireContext())
        builder.title(title)
        builder.padding = resources.getDimensionPixelSize(R.dimen.bank_sdk_tooltip_horizontal_padding)
        builder.subtitle(subtitle)
        builder.linkImage = icon
        builder.cancelable = false
        builder.focusable = false
        builder.position(Tooltip.PreferredPosition.TOP)
        // The validation type is read when the tooltip is clicked, not when it is built, so the
        // link key follows the current state.
        builder.onClickListener = {
            val validationState = viewModel.viewState.validationType
            val key = when (validationState) {
                is ValidationState.Bnpl -> validationState.tooltip?.linkKey
                is ValidationState.Installments -> validationState.tooltip?.linkKey
                // The tooltip is expected only for Bnpl or Installments; in other states the click
                // is logged and nothing happens.
                ValidationState.None,
                is ValidationState.Limits -> {
                    logError(
                        "[c2b] try to click on tooltip with invalid validation state",
                        null,
                        validationState
                    )
                    null
                }
            }
            key?.let {
                viewModel.actionHandler.onActionClick(it)
                // After the link action runs, validation is reset to None so the button stops
                // handling it.
                viewModel.mutateState { copy(validationType = ValidationState.None) }
            }
        }

        val newTooltip = builder.build()
        tooltip = newTooltip
        newTooltip.show(binding.qrPaymentsAmountTooltipAnchor)
    }

    private fun renderBottomSheet(viewState: AmountViewState) {
        // While payment methods are present the tooltip is dismissed, but the field keeps it for
        // later re-showing.
        if (viewState.paymentMethods != null) {
            tooltip?.dismiss()
            val dialogState = BottomSheetDialogView.State.CustomViewContent {
                SelectPaymentMethodView(requireContext()).apply {
                    setListener(this@QrPaymentsAmountFragment)
                    bind(viewState.paymentMethods.items)
                }
            }
            val state = BottomSheetDialogView.State(
                contentView = dialogState,
                primary = BankButtonView.State.Default(
                    Text.Resource(R.string.bank_sdk_deposit_payment_method_select_action)
                )
            )
            // The sheet is created and shown once; later renders reuse it and only pass the new
            // content state.
            val currentBottomSheet = bottomSheet
                ?: BottomSheetDialogView(binding.root.context)
                    .apply {
                        binding.closeButton.setOnClickListener { close() }
                        binding.primaryButton.setOnClickListener {
                            viewModel.onSelectPaymentAccountClick()
                        }
                        show(requireActivity(), null)
                    }
                    .also { bottomSheet = it }
            currentBottomSheet.render(state)
        } else {
            // When payment methods disappear the sheet is closed and the tooltip is rebuilt from
            // the new state; clearing the field first makes showTooltip skip its same-tooltip
            // check.
            bottomSheet?.let { currentBottomSheet ->
                currentBottomSheet.close()
                bottomSheet = null

                val tooltipState = viewState.tooltip
                val title = tooltipState?.title
                val subtitle = tooltipState?.subtitle
                val icon = tooltipState?.icon

                tooltip?.dismiss()
                tooltip = null

                if (title != null) {
                    showTooltip(title, subtitle, icon)
                }
            }
        }
    }

    override fun onSelectedAccountChanged(accountPaymentMethodEntity: BottomSheetAccountItem) {
        val oldState = viewModel.viewState.bottomSheetState
        // A selection is applied only when a bottomSheetState already exists; otherwise it is
        // logged and dropped.
        if (oldState == null) {
            logError("[c2b] bottomSheetState is null for onSelectedAccountChanged")
            return
        }
        // The old bottom-sheet state is replaced by one wrapping the chosen account.
        viewModel.updateState(
            viewModel.viewState.copy(
                bottomSheetState = BottomSheetState(accountPaymentMethodEntity)
            )
        )
    }

    override fun onTopUpClick() = Unit
    override fun onSbpClick() = Unit
    override fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodItem) = Unit
    override fun onPaymentMethodsClick() = Unit
    override fun onPaymentMethodsUpdated() = Unit
    override fun onAdditionalButtonClick(
        additionalButtonEntity: AdditionalButtonEntity
    ) = Unit
}
