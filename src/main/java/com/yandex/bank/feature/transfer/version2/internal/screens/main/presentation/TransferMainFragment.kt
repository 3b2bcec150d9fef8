/*
 * Drives a money-transfer entry screen with an amount field and on-screen keyboard, an optional
 * comment, a swipeable pager of recipient buttons, a toolbar that opens an account picker sheet, a
 * validation tooltip, and loading and error layers. User input flows from listeners and watchers
 * into the view model, mostly by rewriting its success state with updateSuccess and then asking it
 * to refresh content. The view model answers with view states passed to render and with one-shot
 * side effects. Results from the bank and requisite screens come back through fragment result
 * listeners registered in onCreate, and they depend on clickedButton having been stored by an
 * earlier circle-button click. The last rendered state, the open bottom sheet and the shown
 * tooltip are mutable fields that render, onResume, onStop and onDestroyView keep in step.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import assertion.Assertions
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireArg
import com.yandex.bank.core.transfer.utils.AmountResizeTextWatcher
import com.yandex.bank.core.transfer.utils.CommentTextWatcher as CommentWatcher
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.AmountGroupSeparator
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.resolve
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.adapter.circleButtonsListMainDelegate as circleButtonsPageDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.adapter.MainItemDiffCallback as mainButtonsDiffCallback
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.adapter.stadiumButtonMainDelegate as stadiumButtonPageDelegate
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteResultEntity
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.PageIndicatorPagerCallback as PageIndicatorCallback
import com.yandex.bank.widgets.common.PageIndicatorView
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import com.yandex.bank.widgets.common.keyboard.bindToEditText as bindTo
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import databinding.BankSdkTransferMainBinding
import delegateadapter.DelegationAdapter
import fragmentresult.setResultListener
import haptic.AndroidUtils
import haptic.HapticFeedback
import kotlinx.coroutines.launch
import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity
import requisiteresult.RequisiteResultListener
import ru.yandex.mobile.gasstations.R
import selectbank.SelectBankResultListener
import selectpaymentmethod.SelectPaymentMethodListener
import sideeffect.SideEffect
import tooltipicon.TooltipIcon
import transferbutton.ButtonType
import mainlist.ListItem as MainButtonsItem
import mainlist.StadiumButtonItem as WidgetItem
import transferstate.CommentFocusChangeListener
import transferstate.MainButtonsPageTransformer
import transferstate.RequisiteBank
import transferstate.TransferMainViewState
import transferstate.TransferSubject
import transferstate.ValidationState
import animations.playAnimation

/**
 * Implements SelectPaymentMethodListener so the account sheet's SelectPaymentMethodView can report
 * back; of its callbacks, only onSelectedAccountChanged changes state.
 */
internal class TransferMainFragment(
    private val factory: TransferMainViewModel.ViewModelFactory,
) : BaseMvvmFragment<BankSdkTransferMainBinding, TransferMainViewState, TransferMainViewModel>(
    viewModelClass = TransferMainViewModel::class.java,
),
    SelectPaymentMethodListener {

    /**
     * Built lazily and read through mainButtonsAdapter, so one adapter instance lives as long as
     * the fragment and is attached to each new pager in createBinding. Stadium-button pages route
     * both the tapped button part and their widget to the fragment, while circle-button pages
     * report only the tapped button id.
     */
    private val mainButtonsAdapterLazy = lazy {
        DelegationAdapter<MainButtonsItem>(
            mainButtonsDiffCallback,
            stadiumButtonPageDelegate(
                { clickedPart: StadiumButtonView.ClickedPart ->
                    onStadiumButtonClicked(clickedPart)
                },
                { state: UnconditionalWidget.State ->
                    onWidgetClicked(state)
                }
            ),
            circleButtonsPageDelegate { id: String ->
                onCircleButtonClicked(id)
            }
        )
    }

    /**
     * The account-selection sheet while it is open. Render creates it once and reuses it for later
     * renders until it is closed.
     */
    private var bottomSheet: BottomSheetDialogView? = null

    /**
     * The last state passed to render. It is assigned only at the end of render, so during a
     * render it still holds the previous state. This lets render detect the Loading-to-Content
     * step and lets showTooltip compare against the tooltip already on screen.
     */
    private var currentViewState: TransferMainViewState? = null

    /**
     * The tooltip currently on screen, or null when there is none. showTooltip replaces it instead
     * of stacking a second one.
     */
    private var tooltip: Tooltip? = null

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkTransferMainBinding {
        val binding = BankSdkTransferMainBinding.inflate(inflater, container, false)
        // Tapping anywhere on the background takes focus away from the comment field, which ends
        // comment editing.
        binding.root.setOnClickListener {
            binding.transferMainComment.clearFocus()
        }
        // The custom keyboard types into the amount field, which is why render enables and
        // disables the field together with the keyboard.
        binding.transferMainKeyboard.bindTo(binding.transferMainAmountInput)
        binding.transferMainAmountInput.apply {
            // Text watchers are invoked in the order they are added, so the fragment's amount
            // watcher sees each change before the group separator and the resize watcher.
            addTextChangedListener(AmountTextWatcher(this@TransferMainFragment))
            addTextChangedListener(AmountGroupSeparator())
            addTextChangedListener(
                AmountResizeTextWatcher(
                    context = requireContext(),
                    editText = this,
                    currencyView = binding.transferMainAmountCurrency,
                    container = binding.root
                )
            )
        }
        binding.transferMainComment.apply {
            // When the comment watcher rejects input, the field wiggles and a restricted-action
            // haptic plays; accepted text goes to onCommentChanged.
            addTextChangedListener(
                CommentWatcher(
                    editText = this,
                    markError = {
                        binding.transferMainComment.playAnimation(R.anim.bank_sdk_animation_wiggle)
                        AndroidUtils.performHapticFeedback(
                            view = binding.transferMainComment,
                            feedback = HapticFeedback.Type.CONTEXTUAL_RESTRICTED
                        )
                    },
                    onCommentChanged = { newComment ->
                        onCommentChanged(newComment)
                    }
                )
            )
            setOnFocusChangeListener(CommentFocusChangeListener(this@TransferMainFragment, binding))
        }
        // offscreenPageLimit 1 keeps one neighbouring page built on each side of the current one.
        // The page-change callback keeps the indicator dots in sync with swipes.
        binding.transferMainPager.adapter = mainButtonsAdapter
        binding.transferMainPager.offscreenPageLimit = 1
        binding.transferMainPager.setPageTransformer(MainButtonsPageTransformer)
        binding.transferMainPager.registerOnPageChangeCallback(
            PageIndicatorCallback(binding.transferMainPagerIndicators)
        )
        binding.transferMainErrorView.setPrimaryButtonOnClickListener {
            // The primary error button retries the content load.
            viewModel.onUpdateContentClick()
        }
        binding.transferMainErrorView.setSecondaryButtonClickListener {
            val model = viewModel
            // The support link opens only when the current state is Error, its throwable is a
            // FailDataException, and that exception carries a non-null supportUrl; in every other
            // case the button does nothing.
            val throwable = (model.getState() as? TransferMainState.Error)?.throwable as? FailDataException
            if (throwable != null) {
                val url = throwable.supportUrl
                if (url != null) {
                    model.urlOpener.open(url)
                }
            }
        }
        binding.transferMainToolbar.setSubtitleClickListener {
            // Tapping the toolbar subtitle opens the account sheet through
            // onBottomSheetPrimaryAction.
            onBottomSheetPrimaryAction()
        }
        binding.transferMainToolbar.setOnCloseButtonClickListener {
            viewModel.router.exit()
        }
        return binding
    }

    /**
     * Writes the new comment into the success state and starts a non-manual content refresh.
     * Nothing happens outside the success state, and an unchanged comment is skipped, so echoing
     * the same text back does not trigger an extra refresh.
     */
    private fun onCommentChanged(newComment: String) {
        val model = viewModel
        val success = model.getState().successOrNull()
        if (success != null && success.comment != newComment) {
            model.setState(model.getState().updateSuccess { it.copy(comment = newComment) })
            model.onStartUpdateContent(isManualStartUpdate = false)
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Side effects that are not the view model's Effect type are ignored. ShakeAmount wiggles
        // the amount text and the currency symbol together, and ShowSnackbar shows its message.
        val effect = sideEffect as? TransferMainViewModel.Effect ?: return
        if (effect == TransferMainViewModel.Effect.ShakeAmount) {
            binding.transferMainAmountInput.playAnimation(R.anim.bank_sdk_animation_wiggle)
            binding.transferMainAmountCurrency.playAnimation(R.anim.bank_sdk_animation_wiggle)
        } else if (effect is TransferMainViewModel.Effect.ShowSnackbar) {
            binding.transferMainSnackbar.show(effect.message)
        }
    }

    override fun onDestroyView() {
        // The sheet and tooltip belong to the old view, so they are closed or dropped here. The
        // adapter field outlives the view, so the pager is detached from it. currentViewState is
        // cleared so the next view's first render is not compared with this one.
        bottomSheet?.close()
        bottomSheet = null
        tooltip = null
        binding.transferMainPager.adapter = null
        currentViewState = null
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result listeners are registered in onCreate, so there is one pair per fragment
        // instance rather than per view. Both listeners report failure the same way, through
        // onSelectionFailed.
        setResultListener(
            "SELECT_RECEIVER_BANK_RESULT_KEY",
            SelectBankResultListener(
                { entity: TransferSelectedBankEntity, inputSource: PhoneInputSource ->
                    onPhoneTransferBankSelected(entity, inputSource)
                },
                {
                    viewModel.onSelectionFailed()
                }
            )
        )
        setResultListener(
            "REQUISITE_TRANSFER_KEY",
            RequisiteResultListener(
                { entity: TransferRequisiteResultEntity ->
                    onRequisiteSuccess(entity)
                },
                {
                    viewModel.onSelectionFailed()
                }
            )
        )
    }

    /**
     * Turns the bank chosen on the bank selection screen into a phone transfer subject and
     * refreshes the transfer. Results that arrive while the state is not success are dropped.
     */
    private fun onPhoneTransferBankSelected(entity: TransferSelectedBankEntity, inputSource: PhoneInputSource) {
        val model = viewModel
        val success = model.getState().successOrNull() ?: return
        // Prefer the receiver-specific title, then the bank's short title, then its full title
        val title = entity.customTitle?.takeIf { it.isNotEmpty() }
            ?: entity.bank.shortTitle?.takeIf { it.isNotEmpty() }
            ?: entity.bank.title
        // The phone number is passed in two of the argument positions.
        val bank = TransferSubject.Phone.Bank(
            entity.bank.id,
            entity.phone,
            title,
            entity.phone,
            entity.description,
            entity.bank.image
        )
        // clickedButton is stored by onCircleButtonClicked. Without it, the result cannot be tied
        // to a button, so the assertion fires and the state is left unchanged.
        val fromCircleButton = success.clickedButton
        if (fromCircleButton == null) {
            Assertions.fail("[transfer2] unexpected state in onPhoneTransferBankSelected", extra = model.getState())
        } else {
            val phoneSubject = TransferSubject.Phone(bank, fromCircleButton, inputSource)
            // The subject is stored in state first. The refresh then runs in the view model's
            // scope, which is tied to the view model rather than to this fragment's view.
            model.setState(model.getState().updateSuccess { it.copy(selectedTransferSubject = phoneSubject) })
            model.viewModelScope.launch {
                model.refreshPhoneTransfer(phoneSubject)
            }
        }
    }

    /**
     * Converts legal or personal requisites into a Requisites subject bound to the clicked button,
     * stores it, and refreshes the requisite transfer. The when covers both result kinds
     * exhaustively.
     */
    private fun onRequisiteSuccess(entity: TransferRequisiteResultEntity) {
        val model = viewModel
        val success = model.getState().successOrNull() ?: return
        val subject: TransferSubject.Requisites = when (entity) {
            is TransferRequisiteResultEntity.Legal -> {
                val bank = RequisiteBank(entity.bank.id, entity.bank.name)
                val fromCircleButton = success.clickedButton
                if (fromCircleButton == null) {
                    Assertions.fail(
                        "[transfer2] unexpected state for legal requisite result",
                        extra = model.getState()
                    )
                    // This return leaves onRequisiteSuccess entirely, so a missing clickedButton
                    // leaves the selected subject unchanged and starts no refresh.
                    return
                }
                TransferSubject.Requisites.Legal(
                    entity.account,
                    bank,
                    entity.inn,
                    entity.name,
                    entity.withVat,
                    entity.purpose,
                    entity.description,
                    fromCircleButton
                )
            }

            is TransferRequisiteResultEntity.Person -> {
                // The middle name keeps its value together with the isMissing flag, so a person
                // without a middle name is marked explicitly.
                val middleName = TransferSubject.Requisites.Person.MiddleName(
                    entity.middleName.value,
                    entity.middleName.isMissing
                )
                val bank = RequisiteBank(entity.bank.id, entity.bank.name)
                val fromCircleButton = success.clickedButton
                if (fromCircleButton == null) {
                    Assertions.fail(
                        "[transfer2] unexpected state for person requisite result",
                        extra = model.getState()
                    )
                    return
                }
                TransferSubject.Requisites.Person(
                    entity.account,
                    bank,
                    entity.firstName,
                    entity.lastName,
                    middleName,
                    entity.purpose,
                    entity.description,
                    fromCircleButton
                )
            }
        }
        model.setState(model.getState().updateSuccess { it.copy(selectedTransferSubject = subject) })
        model.viewModelScope.launch {
            // refreshRequisiteTransfer takes no subject argument; by the time it starts, the new
            // subject is already in state.
            model.refreshRequisiteTransfer()
        }
    }

    override fun onResume() {
        super.onResume()
        val model = viewModel
        val success = model.getState().successOrNull()
        // onTooltipClick sets this flag just before a deep link opens. Coming back from that link
        // clears the flag and refreshes content once, non-manually.
        if (success != null && success.isTooltipDeeplinkOpened) {
            model.setTooltipDeeplinkOpened(false)
            model.onStartUpdateContent(isManualStartUpdate = false)
        }
        val view = requireView()
        // The focus request is delayed by 300 ms and skipped if the view is no longer attached by
        // then, for example when the screen was left during the delay.
        view.postDelayed(
            {
                if (view.isAttachedToWindow) {
                    binding.transferMainAmountInput.requestFocus()
                }
            },
            300L
        )
        // onStop dismissed the tooltip but kept the state, so the tooltip is rebuilt here from the
        // last rendered Content state. This is skipped while that state has an accounts sheet,
        // matching render, which dismisses the tooltip while the sheet is up. Nulling tooltip
        // before showTooltip defeats its duplicate check and forces a fresh tooltip.
        val viewState = currentViewState as? TransferMainViewState.Content
        if (viewState?.accountsBottomSheet == null) {
            val tooltipState = (currentViewState as? TransferMainViewState.Content)?.tooltipState
            if (tooltipState != null) {
                val text = tooltipState.title
                val additionalText = tooltipState.subtitle
                val icon = tooltipState.icon
                tooltip?.dismiss()
                tooltip = null
                if (text != null) {
                    showTooltip(
                        text = text,
                        additionalText = additionalText,
                        tooltipIcon = icon
                    )
                }
            }
        }
    }

    override fun onStop() {
        // The tooltip is dismissed when the screen stops; onResume later replaces the reference.
        tooltip?.dismiss()
        super.onStop()
    }

    override fun render(viewState: TransferMainViewState) {
        // While loading, the keyboard shows its skeleton and both the keyboard and the amount
        // field are disabled, so no amount can be typed before content exists.
        binding.transferMainKeyboard.setSkeletonMode(viewState is TransferMainViewState.Loading)
        binding.transferMainKeyboard.isEnabled = viewState !is TransferMainViewState.Loading
        binding.transferMainAmountInput.isEnabled = viewState !is TransferMainViewState.Loading
        // The error view is cleared first; only the Error branch further down renders it again.
        binding.transferMainErrorView.render(null)
        when (viewState) {
            is TransferMainViewState.Loading -> {
                // INVISIBLE hides the indicator dots but keeps their space in the layout.
                binding.transferMainPagerIndicators.visibility = View.INVISIBLE
            }

            is TransferMainViewState.Content -> {
                binding.transferMainPager.isUserInputEnabled = viewState.isPagerScrollEnabled
                // The item at index 1 is compared before and after the update. If the new list has
                // a widget there that differs from the old one, including when there was none, the
                // pager scrolls to page 1 once the diff is applied. An unchanged widget leaves the
                // user's current page alone.
                val oldWidget = mainButtonsAdapter.items.getOrNull(1) as? WidgetItem
                val newWidget = viewState.mainButtons.getOrNull(1) as? WidgetItem
                mainButtonsAdapter.submitItems(viewState.mainButtons) {
                    if (newWidget != null && newWidget != oldWidget) {
                        binding.transferMainPager.setCurrentItem(1, true)
                    }
                }
                // There is one dot per page. When scrolling is disabled, selectedIndex is set to
                // count, which is past the last valid index: with 3 pages the valid indices are 0
                // to 2, and the value becomes 3.
                var indicatorState = PageIndicatorView.State(count = viewState.mainButtons.size)
                if (!viewState.isPagerScrollEnabled) {
                    indicatorState = indicatorState.copy(selectedIndex = indicatorState.count)
                }
                binding.transferMainPagerIndicators.setState(indicatorState)
                if (viewState.accountsBottomSheet != null) {
                    // The tooltip is dismissed before the sheet appears. The sheet content is a
                    // SelectPaymentMethodView bound to the state's payment methods, and it reports
                    // back to this fragment.
                    tooltip?.dismiss()
                    val bottomSheetState = BottomSheetDialogView.State(
                        BottomSheetDialogView.State.CustomViewContent {
                            SelectPaymentMethodView(requireContext()).apply {
                                setListener(this@TransferMainFragment)
                                bind(viewState.accountsBottomSheet.paymentMethods)
                            }
                        },
                        BankButtonView.State.Default(
                            Text.Resource(R.string.bank_sdk_deposit_payment_method_select_action)
                        )
                    )
                    // The sheet is created and shown only when none is open; later renders reuse
                    // it and only re-render its content. Its primary button closes it through the
                    // stored field, and its dismiss listener goes to onRenderCancelable.
                    var sheet = bottomSheet
                    if (sheet == null) {
                        sheet = BottomSheetDialogView(binding.root.context).apply {
                            binding.primaryButton.setOnClickListener {
                                bottomSheet?.close()
                            }
                            setOnDismissListener {
                                onRenderCancelable(true)
                            }
                            show(requireActivity(), null)
                        }
                        bottomSheet = sheet
                    }
                    sheet.render(bottomSheetState)
                } else {
                    // This runs only when a sheet was open. It closes and forgets the sheet, then
                    // re-shows the tooltip that was dismissed when the sheet opened. tooltip is
                    // nulled first so showTooltip's duplicate check does not skip it.
                    bottomSheet?.let {
                        it.close()
                        bottomSheet = null
                        val tooltipState = viewState.tooltipState
                        val text = tooltipState?.title
                        val additionalText = tooltipState?.subtitle
                        val icon = tooltipState?.icon
                        tooltip?.dismiss()
                        tooltip = null
                        if (text != null) {
                            showTooltip(
                                text = text,
                                additionalText = additionalText,
                                tooltipIcon = icon
                            )
                        }
                    }
                }
            }

            is TransferMainViewState.Error -> {
                // An error state removes all pager pages.
                mainButtonsAdapter.setItems(null)
            }
        }

        val loadingState = viewState as? TransferMainViewState.Loading
        // An invisible Loading state makes the whole screen transparent and also hides the
        // content; every other state is fully opaque.
        binding.root.alpha = if (loadingState != null && loadingState.isInvisible) 0f else 1f
        // Scenario-navigation loading swaps the regular layout group for the scenario skeleton.
        // The default skeleton appears only for DEFAULT loading.
        val isScenarioLoading = loadingState?.skeletonType == SkeletonType.SCENARIO_NAVIGATE
        setContentShown(!isScenarioLoading && !(loadingState != null && loadingState.isInvisible))
        with(binding) {
            transferMainScenarioSkeleton.root.isVisible = isScenarioLoading
            groupToHideOnScenarioLoading.isVisible = !isScenarioLoading
            transferMainSkeleton.root.isVisible = loadingState?.skeletonType == SkeletonType.DEFAULT

            if (viewState is TransferMainViewState.Content) {
                transferMainErrorView.render(null)

                val amountInput = transferMainAmountInput
                // The field is rewritten only when the state's amount differs from what the field
                // parses to. setText would run every amount watcher again and move the cursor, so
                // writing back the value the user just typed is avoided. Example: field "150" with
                // state 150 leaves the field alone; state 200 sets the text to "200".
                val currentAmountInput = NumberFormatUtils.parseDecimal(amountInput.text.toString())
                val newAmount = viewState.amount.takeIf { it != currentAmountInput }
                if (newAmount != null) {
                    amountInput.setText(newAmount.toPlainString())
                }
                // Because currentViewState still holds the previous state, focus is requested only
                // on the first Content render after Loading.
                if (currentViewState is TransferMainViewState.Loading) {
                    amountInput.requestFocus()
                }
                transferMainFee.apply {
                    text = viewState.fee?.resolve(requireContext())
                    isVisible = viewState.fee != null
                }
                // A tooltip is shown only when the state carries a title; otherwise it is hidden
                // and forgotten. showTooltip compares against the previous state's tooltip, so the
                // same title and subtitle across renders keep the existing tooltip.
                val tooltipState = viewState.tooltipState
                val text = tooltipState?.title
                if (tooltipState != null && text != null) {
                    showTooltip(
                        text = text,
                        additionalText = tooltipState.subtitle,
                        tooltipIcon = tooltipState.icon
                    )
                } else {
                    tooltip?.hide()
                    tooltip = null
                }
                transferMainComment.isVisible = viewState.isCommentVisible
                transferMainToolbar.setState(viewState.toolbarState)
                transferMainAmountCurrency.text = viewState.currencySymbol
            } else if (viewState is TransferMainViewState.Error) {
                transferMainErrorView.render(ErrorView.State(viewState.throwable))
            } else if (viewState is TransferMainViewState.Loading) {
                // During loading, the comment and fee are hidden. The toolbar is reset to its
                // default only for scenario-navigation loading.
                transferMainComment.isVisible = false
                transferMainFee.isVisible = false
                val skeletonState = viewState.skeletonType
                if (skeletonState == SkeletonType.SCENARIO_NAVIGATE) {
                    transferMainToolbar.setState(TransferToolbarView.State.Default)
                }
            }
        }
        // Stored last on purpose; see the comment on currentViewState.
        currentViewState = viewState
    }

    /**
     * Called from the sheet's dismiss listener to tell the view model the account sheet was
     * cancelled.
     */
    private fun onRenderCancelable(isCancelable: Boolean) {
        viewModel.onSelectPaymentMethodBottomSheetCanceled()
    }

    /**
     * Shows a non-cancelable, non-focusable tooltip at the top of tooltipAnchor, and routes its
     * click to onTooltipClick. It returns early when a tooltip exists and both text and subtitle
     * equal those of currentViewState's tooltip. Otherwise the old tooltip is dismissed and
     * replaced, so callers that null tooltip beforehand always get a new one.
     */
    private fun showTooltip(
        text: Text,
        additionalText: Text?,
        tooltipIcon: TooltipIcon?,
    ) {
        val currentState = (currentViewState as? TransferMainViewState.Content)
        val currentTooltipEventEntity = currentState?.tooltipState
        with(binding) {
            if (text == currentTooltipEventEntity?.title &&
                additionalText == currentTooltipEventEntity?.subtitle &&
                tooltip != null
            ) {
                return
            }
            tooltip?.dismiss()
            val builder = Tooltip.Builder.create(requireContext())
            builder.title(text)
            builder.subtitle(additionalText)
            builder.linkImage = tooltipIcon?.image
            builder.cancelable = false
            builder.focusable = false
            builder.position(Tooltip.PreferredPosition.TOP)
            builder.onClickListener = {
                onTooltipClick()
            }
            val newTooltip = builder.build()
            tooltip = newTooltip
            newTooltip.show(tooltipAnchor)
        }
    }

    /**
     * The deep link comes from the validation action of a Warning or Error state. A click under
     * Valid or Pending raises an assertion. A null state, action or link does nothing.
     */
    private fun onTooltipClick() {
        val model = viewModel
        val validationState = model.getState().successOrNull()?.validationState
        if (validationState != null) {
            val deepLink = when (validationState) {
                is ValidationState.Warning -> validationState.action?.deeplink
                is ValidationState.Error -> validationState.action?.deeplink
                ValidationState.Valid, is ValidationState.Pending -> {
                    Assertions.fail(
                        "[transfer2] try to click on tooltip with invalid validation state",
                        extra = validationState.toString()
                    )
                    null
                }
            }
            if (deepLink != null) {
                // The flag is set before the link opens so that onResume refreshes content on
                // return.
                model.setTooltipDeeplinkOpened(true)
                model.appDeepLinkRouter.open(deepLink)
            }
        }
    }

    /**
     * Handles taps on the stadium button that stands for the selected subject. It needs a success
     * state and a selected subject with fromCircleButton. handled ends up null when either is
     * missing, or when the Requisites button belongs to a non-requisites subject, and every null
     * ends in the assertion below. Full-button taps on other button types count as handled with no
     * action.
     */
    private fun onStadiumButtonClicked(clickedPart: StadiumButtonView.ClickedPart) {
        val model = viewModel
        val success = model.getState().successOrNull()
        if (success == null) {
            Assertions.fail("[transfer2] onCircleButtonClicked null bottomSheetState")
            return
        }
        val subject = success.selectedTransferSubject
        val handled: Unit? = if (subject != null) {
            val fromCircleButton = subject.fromCircleButton
            if (fromCircleButton != null) {
                when (clickedPart) {
                    StadiumButtonView.ClickedPart.FULL_BUTTON -> when (fromCircleButton.type) {
                        ButtonType.Self.Account -> {
                            model.analytics.reportAccountsClick(model.direction, AccountType.SUBJECT)
                            model.openAccountSelection(fromCircleButton.accountPayload)
                            Unit
                        }

                        ButtonType.Phone -> {
                            model.openPhoneTransfer(success)
                            Unit
                        }

                        ButtonType.Requisites -> when (subject) {
                            is TransferSubject.Phone,
                            is TransferSubject.SelfTopup,
                            is TransferSubject.SelfTransfer -> null

                            is TransferSubject.Requisites -> {
                                model.openRequisites(
                                    fromCircleButton.personRequisites,
                                    fromCircleButton.legalRequisites,
                                    subject
                                )
                                Unit
                            }
                        }

                        else -> Unit
                    }

                    // A right-part tap shows validation details for Warning or Error; under Valid
                    // or Pending it starts a manual refresh.
                    StadiumButtonView.ClickedPart.RIGHT_PART -> {
                        when (success.validationState) {
                            is ValidationState.Warning -> model.showValidationDetails()
                            is ValidationState.Error -> model.showValidationDetails()
                            ValidationState.Valid, is ValidationState.Pending ->
                                model.onStartUpdateContent(isManualStartUpdate = true)
                        }
                        Unit
                    }
                }
            } else {
                null
            }
        } else {
            null
        }
        if (handled == null) {
            Assertions.fail(
                "[transfer2] currentState.selectedTransferSubject?.fromCircleButton is null onStadiumButtonClicked"
            )
        }
    }

    /**
     * Reports a transfer.widget.click event whose single "text" parameter is the widget title
     * resolved against the context, then passes the widget's action to the view model.
     */
    private fun onWidgetClicked(state: UnconditionalWidget.State) {
        val model = viewModel
        val context = requireContext()
        val analytics = model.analytics
        val text = state.title.resolve(context).toString()
        val reporter = analytics.reporter
        val params = LinkedHashMap<String, Any>(1)
        params["text"] = text
        reporter.eventReporter.reportEvent("transfer.widget.click", params)
        model.handleAction(state.action)
    }

    /**
     * Finds the tapped button by id in the success state's button list, dispatches by type, then
     * records it as clickedButton. An unknown id or a non-success state raises an assertion and
     * returns before recording. onPhoneTransferBankSelected and onRequisiteSuccess later attach
     * this recorded button to the subjects they build.
     */
    private fun onCircleButtonClicked(id: String) {
        val model = viewModel
        val success = model.getState().successOrNull()
        if (success == null) {
            Assertions.fail("[transfer2] onCircleButtonClicked null bottomSheetState")
            return
        }
        val button = success.buttonsState.buttons.firstOrNull { it.id == id }
        if (button == null) {
            Assertions.fail("[transfer2] Couldn't identify button from buttonsList with this id", extra = id)
            return
        }
        when (val type = button.type) {
            ButtonType.Self.Transfer -> {
                model.analytics.reportSelfTransferClick()
                val selfTransferPayload = button.selfTransferPayload
                // A self-transfer subject is built only from a present payload, with the button
                // itself passed in. Without a payload, nothing is selected and an assertion fires.
                val selfTransfer = if (selfTransferPayload != null) {
                    TransferSubject.SelfTransfer(selfTransferPayload.toSelfTransferTarget(), null, button)
                } else {
                    null
                }
                if (selfTransfer != null) {
                    model.selectTransferSubject(selfTransfer)
                } else {
                    Assertions.fail("[transfer2] Null selfTransferPayload for SelfTransfer")
                }
            }

            ButtonType.Self.Topup -> {
                model.analytics.reportSelfTopupClick()
                val selfTopup = model.createSelfTopupSubject(button)
                if (selfTopup != null) {
                    model.selectTransferSubject(selfTopup)
                } else {
                    Assertions.fail("[transfer2] Null selfTransferPayload for SelfTopup")
                }
            }

            ButtonType.Phone -> model.openPhoneTransfer(success)

            // The current subject is passed on only when it is already a requisites subject;
            // otherwise null is passed.
            ButtonType.Requisites -> model.openRequisites(
                button.personRequisites,
                button.legalRequisites,
                success.selectedTransferSubject as? TransferSubject.Requisites
            )

            ButtonType.Self.Account -> {
                model.analytics.reportAccountsClick(model.direction, AccountType.SUBJECT)
                model.openAccountSelection(button.accountPayload)
            }

            is ButtonType.Action -> model.handleAction(type.action)

            else -> Unit
        }
        // This runs for every button type, including the ones that do nothing, so clickedButton
        // tracks the last recognised tap.
        model.setState(model.getState().updateSuccess { it.copy(clickedButton = button) })
    }

    /**
     * Delegates to the lazy holder; the first read happens in createBinding.
     */
    private val mainButtonsAdapter: DelegationAdapter<MainButtonsItem> by mainButtonsAdapterLazy

    /**
     * Updates only selectedAccount inside the open sheet state and returns, leaving the sheet
     * open. With no success state, or no sheet in it, control falls through to the assertion.
     */
    override fun onSelectedAccountChanged(accountPaymentMethodEntity: AccountPaymentMethodEntity) {
        val model = viewModel
        val success = model.getState().successOrNull()
        if (success != null) {
            val accountsBottomSheet = success.accountsBottomSheet
            if (accountsBottomSheet != null) {
                model.setState(
                    model.getState().updateSuccess {
                        it.copy(
                            accountsBottomSheet = accountsBottomSheet.copy(
                                selectedAccount = accountPaymentMethodEntity
                            )
                        )
                    }
                )
                return
            }
        }
        Assertions.fail("[transfer2] onSelectedAccountChanged null bottomSheetState")
    }

    override fun onAddCardClick() { }

    override fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity) { }

    override fun onTopupClick() { }

    override fun onAdditionalButtonClick(additionalButtonEntity: AdditionalButtonEntity) { }

    override fun onPayClick() { }

    /**
     * The view model is built by the injected factory from the fragment's navigation argument.
     */
    override fun createViewModel(): TransferMainViewModel =
        factory.create(requireArg())

    override fun onSettingsClick() { }

    /**
     * Reports the accounts click whenever the state is success. The sheet is requested by putting
     * AccountsBottomSheet into state only when canSelectAccount is true, and the shown event
     * carries the same mapped account list. Render displays the sheet once the view state carries
     * accountsBottomSheet.
     */
    private fun onBottomSheetPrimaryAction() {
        val model = viewModel
        val mainState = model.getState().successOrNull()
        if (mainState == null) {
            Assertions.fail("[transfer2] onBottomSheetPrimaryAction null state")
            return
        }
        model.analytics.reportAccountsClick(model.direction, AccountType.MAIN)
        if (mainState.canSelectAccount) {
            model.analytics.reportAccountsShown(
                model.direction,
                AccountType.MAIN,
                mainState.accounts.map { it.toPaymentMethod() }
            )
            model.setState(
                model.getState().updateSuccess {
                    it.copy(
                        accountsBottomSheet = AccountsBottomSheet(
                            mainState.accounts.map { account -> account.toPaymentMethod() }
                        )
                    )
                }
            )
        }
    }
}
