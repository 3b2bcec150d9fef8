/*
 * Runs the account top-up screen: it builds its view binding by hand, turns each
 * ReplenishViewState into view changes in render, and passes user input (amount text, suggest
 * taps, the action button, sheet callbacks, back press) to the view model as state copies or
 * calls. Between renders it keeps view-side copies of the last bottom sheet state, the last
 * tooltip text, the sheet dialog, the running animators, the inflated confirmation stub and the
 * 3DS web view, so render rebuilds those only when their input changes. One-shot events such as
 * wiggles, snackbars and tooltips arrive through consumeSideEffect. onCreateView reads binding
 * right after the base call and creates the stub and web view holders that render later uses, and
 * onViewCreated starts the data load.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter as AsyncDelegationAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.doOnCancel
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import animations.playAnimation
import autotopup.AutoTopupOffer
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.ext.view.animateAlpha
import com.yandex.bank.core.utils.ext.view.refreshLayout
import com.yandex.bank.core.utils.text.AfterTextChangedWatcher
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toString
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.transfer.api.SelectedBankResultListener
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams
import com.yandex.bank.sdk.common.entities.UserIdentificationStatusEntity
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository
import com.yandex.bank.sdk.screens.replenish.presentation.adapter.viewholder.suggestAdapterDelegate
import com.yandex.bank.sdk.screens.replenish.presentation.adapter.viewholder.suggestPlaceholderAdapterDelegate
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.CurrentPaymentMethodView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.MoneyInputView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.WidgetView
import com.yandex.bank.widgets.common.WidgetWithButtonView
import com.yandex.bank.widgets.common.WidgetWithSwitchView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.keyboard.bindToEditText as bind
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import common.ButtonAccessibilityDelegate
import debuglog.DebugLogger
import com.yandex.bank.core.mvp.SideEffect
import logging.Logger
import haptics.HapticFeedback
import haptics.performHaptic
import com.yandex.bank.core.presentation.BackPressHandler
import host.SoftInputModeHost
import java.math.BigDecimal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mappers.toJson
import mappers.toSbpBank
import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity
import paymentmethods.PaymentMethodsListener
import paymentmethods.PaymentMethodsView
import paymentmethods.SbpTopUpInstructionView
import paymentmethods.TopUpInstructionView
import paymentsdk.PaymentSdkAdapter
import paymentsdk.PaymentSdkWebView
import paymentsdk.PaymentSdkWebViewFactory
import replenishstate.ReplenishBottomSheet as BottomSheetState
import replenishstate.BottomSheetViewState
import replenishstate.ReplenishViewState
import ru.yandex.mobile.gasstations.R
import softkeyboard.hideKeyboard
import suggesthint.SuggestsHint
import suggests.SuggestDiffCallback
import dimens.dpToPx as dp
import resource.Resource
import resource.dataOrNull
import verification.PaymentMethodVerificationStatusProvider
import viewbinding.BankSdkScreenReplenishBinding

/**
 * The fragment gets its dependencies through the constructor: the view model factory, the
 * analytics reporter for topup events, and the web view factory used for the 3DS page. It also
 * acts as the PaymentMethodsListener for the sheet views it creates, and as the BackPressHandler
 * for the screen.
 */
internal class ReplenishFragment(
    private val viewModelFactory: ReplenishViewModel.Factory,
    private val paymentMethodVerificationStatusProvider: PaymentMethodVerificationStatusProvider,
    private val reporter: AppAnalyticsReporter,
    private val paymentSdkAdapter: PaymentSdkAdapter,
    private val paymentSdkWebViewFactory: PaymentSdkWebViewFactory
) : BaseMvvmFragment<BankSdkScreenReplenishBinding, ReplenishViewState, ReplenishViewModel>(
    viewModelClass = ReplenishViewModel::class.java
), BackPressHandler, PaymentMethodsListener {
    /**
     * Set in each onCreateView from the new root view. Because it is lateinit, render must not run
     * before onCreateView, or the read throws.
     */
    private lateinit var onStubView: StubViewHolder
    /**
     * The sheet state from the last render. render compares against it and rebuilds the sheet only
     * when it changes.
     */
    private var bottomSheetState: BottomSheetViewState? = null
    /**
     * The single sheet dialog. It is created on the first non-null sheet state and reused for
     * later states. It is closed and set to null when the state becomes null or the view is
     * destroyed.
     */
    private var bottomSheetView: BottomSheetDialogView? = null
    /**
     * Wraps the 3DS container of the current binding. It is replaced on each onCreateView, and its
     * web view is created lazily in render.
     */
    private lateinit var paymentSdkWebView: WebViewContainer

    /**
     * The tooltip for the amount-out-of-bounds error. It is non-cancelable, so it stays until
     * render sees a different error text or the view is destroyed.
     */
    private var tooltip: Tooltip? = null

    /** The window's soft input mode this screen asks its host for: adjustResize while the 3DS page shows, else always hidden. */
    private var softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    /**
     * The last amount error shown. Comparing with it keeps render from rebuilding and
     * re-announcing the same tooltip on every state.
     */
    private var tooltipText: Text? = null

    /**
     * Each animator field is set in its set's doOnStart and cleared on end or cancel, so it is
     * non-null only while that transition runs. Before starting a new transition, render cancels
     * both.
     */
    private var showAnimator: AnimatorSet? = null
    private var hideAnimator: AnimatorSet? = null

    /**
     * Installed as the toolbar close action while the state is success, timeout or pending. After
     * hiding the keyboard it acts on the payment status: success or completed finishes the flow,
     * failure acts like the error button, and any other status, including null, does nothing.
     */
    private val closeButtonClickListener: () -> Unit = {
        requireActivity().hideKeyboard()

        val model = viewModel

        when (model.getState().paymentState) {
            is PaymentRepository.PaymentStatus.Success,
            PaymentRepository.PaymentStatus.Completed -> {
                model.finishReplenishNavigation()
            }
            is PaymentRepository.PaymentStatus.Failure -> {
                model.onErrorButtonClicked()
            }
            PaymentRepository.PaymentStatus.Idle,
            is PaymentRepository.PaymentStatus.Needed3ds,
            PaymentRepository.PaymentStatus.Processing,
            null -> {}
        }
    }

    /**
     * Used as the close action when the state is an error and none of success, timeout or pending.
     */
    private val errorButtonClickListener: () -> Unit = {
        viewModel.onErrorButtonClicked()
    }

    /**
     * Loaded on first read in render, when the view and context exist. NONE skips locking, because
     * only the main thread touches it.
     */
    private val defaultInterpolator: Interpolator by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadInterpolator(context, R.anim.bank_sdk_default_interpolator)
    }

    /**
     * Read lazily. It supplies the view model factory argument, the agreementId for payments and
     * the auto top-up deeplink, and the source value of the opened event.
     */
    private val screenParams: ReplenishScreenParams by lazyScreenParams()

    /**
     * Holds two delegates, placeholder items and suggest items, and diffs lists off the main
     * thread with SuggestDiffCallback. A tap reports the item index and puts the item's amount
     * into the state. For example, tapping the suggest at index 2 reports idx=2. Render then
     * writes that amount into the input, and the text watcher writes the parsed value back to the
     * state.
     */
    private val suggestAdapter = AsyncDelegationAdapter<Any>(
        AsyncDifferConfig.Builder(SuggestDiffCallback).build(),
        suggestPlaceholderAdapterDelegate(),
        suggestAdapterDelegate { item, index ->
            val model = viewModel
            val money = item.money
            val analyticsReporter = reporter
            // Capacity 1 for the single idx entry.
            val params = LinkedHashMap<String, Any>(1)
            params["idx"] = index
            analyticsReporter.eventReporter.reportEvent("topup.suggested_amount.clicked", params)
            // Only the state changes here. The input text follows in render, because render's
            // comparison sees that the new amount differs from the current text.
            model.setState(model.getState().copy(amount = money.amount))
        }
    )

    /**
     * Also called from the sheet's close and primary buttons.
     */
    override fun onFieldsCleared() {
        viewModel.clearState()
    }

    /**
     * Only ANONYMOUS users are sent to SimplifiedIdInfo. Every other status, null included, gets
     * AddAccountForTopup. The deeplink is resolved with Add navigation after the keyboard is
     * hidden.
     */
    override fun onAddAccountClicked() {
        val model = viewModel
        binding.root.hideKeyboard()
        val addAccountDeeplinkAction: BaseDeeplinkAction =
            if (model.getState().identificationStatus != UserIdentificationStatusEntity.ANONYMOUS) {
                DeeplinkAction.AddAccountForTopup
            } else {
                DeeplinkAction.SimplifiedIdInfo
            }
        model.deeplinkResolver.resolve(Deeplink(addAccountDeeplinkAction, navigation = DeeplinkNavigation.Add))
    }

    /**
     * A selection counts only while the PaymentMethods sheet is open. In any other sheet state the
     * call is logged as an error and dropped. When accepted, both the sheet state and the selected
     * method take the new entity, so the sheet re-renders with the choice marked.
     */
    override fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity) {
        val model = viewModel
        if (model.getState().bottomSheet as? BottomSheetState.PaymentMethods == null) {
            Logger.error(
                "onSelectedPaymentMethodChanged with bottomSheetState",
                data = model.getState().bottomSheet.toString()
            )
        } else {
            model.setState(
                model.getState().copy(bottomSheet = BottomSheetState.PaymentMethods(paymentMethodEntity), selectedPaymentMethod = paymentMethodEntity)
            )
        }
    }

    override fun onAccountPaymentMethodSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity) {
        // Do nothing
    }

    /**
     * Every dismissal of the sheet dialog lands here, and the view model is asked to show the
     * TopUpInstruction sheet.
     */
    override fun onBottomSheetDismissed() {
        viewModel.showBottomSheet(BottomSheetState.TopUpInstruction)
    }

    /**
     * Also the click action of the payment method row, which render sets again on every pass.
     */
    override fun onBottomSheetActionClicked() {
        viewModel.showBottomSheet(BottomSheetState.PaymentMethods())
    }

    override fun onAdditionalButtonClicked(additionalButtonEntity: AdditionalButtonEntity) {
        viewModel.deeplinkResolver.resolve(additionalButtonEntity.action)
    }

    /**
     * Both shimmers always start or stop together. onCreateView turns them on, and each render
     * sets them from isLoading.
     */
    fun setShimmerVisible(visible: Boolean) = binding.run {
        if (visible) {
            shimmerSuggests.start()
            shimmerPaymentMethod.start()
        } else {
            shimmerSuggests.stop()
            shimmerPaymentMethod.stop()
        }
    }

    /**
     * Looks up each required child by id in a fixed order. The first id not found ends the lookup,
     * and the exception names that id. For example, with moneyInput absent the checks stop after
     * keyboard and the message carries the resource name of R.id.moneyInput.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkScreenReplenishBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_replenish, container, false)
        // Id of the view that is looked up right now, reported if it is missing
        var missingId = R.id.autoTopupOfferButton
        run lookup@{
            val autoTopupOfferButton =
                ViewBindings.findChildViewById<WidgetWithButtonView>(view, missingId) ?: return@lookup
            missingId = R.id.autoTopupOfferSwitch
            val autoTopupOfferSwitch =
                ViewBindings.findChildViewById<WidgetWithSwitchView>(view, missingId) ?: return@lookup
            missingId = R.id.cvnConfirmationStub
            // Checked for presence only and not passed to the binding. render later finds this
            // stub by id and inflates it.
            ViewBindings.findChildViewById<ViewStub>(view, missingId) ?: return@lookup
            missingId = R.id.errorView
            val errorView = ViewBindings.findChildViewById<ErrorView>(view, missingId) ?: return@lookup
            missingId = R.id.keyboard
            val keyboard = ViewBindings.findChildViewById<NumberKeyboardView>(view, missingId) ?: return@lookup
            missingId = R.id.moneyInput
            val moneyInput = ViewBindings.findChildViewById<MoneyInputView>(view, missingId) ?: return@lookup
            missingId = R.id.paymentMethod
            val paymentMethod =
                ViewBindings.findChildViewById<CurrentPaymentMethodView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishActionButton
            val replenishActionButton =
                ViewBindings.findChildViewById<BankButtonView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishProgress
            val replenishProgress =
                ViewBindings.findChildViewById<OperationProgressView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishResultAmount
            val replenishResultAmount = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishSnackbar
            val replenishSnackbar = ViewBindings.findChildViewById<SnackbarView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishStatusDescriptionSuccess
            val replenishStatusDescriptionSuccess =
                ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishStatusDescriptionTimeout
            val replenishStatusDescriptionTimeout =
                ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishStatusMessage
            val replenishStatusMessage = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@lookup
            missingId = R.id.replenishToolbar
            val replenishToolbar = ViewBindings.findChildViewById<ToolbarView>(view, missingId) ?: return@lookup
            missingId = R.id.shimmerPaymentMethod
            val shimmerPaymentMethod =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, missingId) ?: return@lookup
            missingId = R.id.shimmerSuggests
            val shimmerSuggests =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, missingId) ?: return@lookup
            missingId = R.id.suggests
            val suggests = ViewBindings.findChildViewById<RecyclerView>(view, missingId) ?: return@lookup
            missingId = R.id.suggestsHint
            val suggestsHint = ViewBindings.findChildViewById<AppCompatTextView>(view, missingId) ?: return@lookup
            missingId = R.id.webView3ds_container
            val webView3dsContainer = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@lookup
            missingId = R.id.widgetView
            val widgetView = ViewBindings.findChildViewById<WidgetView>(view, missingId) ?: return@lookup
            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            return BankSdkScreenReplenishBinding(
                view as ConstraintLayout,
                autoTopupOfferButton,
                autoTopupOfferSwitch,
                errorView,
                keyboard,
                moneyInput,
                paymentMethod,
                replenishActionButton,
                replenishProgress,
                replenishResultAmount,
                replenishSnackbar,
                replenishStatusDescriptionSuccess,
                replenishStatusDescriptionTimeout,
                replenishStatusMessage,
                replenishToolbar,
                shimmerPaymentMethod,
                shimmerSuggests,
                suggests,
                suggestsHint,
                webView3dsContainer,
                widgetView
            )
        }
        // Reached only through an early return from the lookup block. A full match returns the
        // binding above.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Side effects that are not a ViewAction are ignored. Each ViewAction maps to a one-off view
     * effect here and never changes state.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        if (sideEffect !is ReplenishViewModel.ViewAction) {
            return
        }
        when (sideEffect) {
            ReplenishViewModel.ViewAction.AmountLimitExceeded -> {
                // An error haptic and a wiggle on the input. The text watcher triggers this
                // through the view model when the amount becomes zero.
                binding.moneyInput.performHaptic(HapticFeedback.Error.DEFAULT)
                binding.moneyInput.playAnimation(R.anim.bank_sdk_animation_wiggle)
            }
            ReplenishViewModel.ViewAction.NoPaymentMethod -> {
                binding.paymentMethod.playAnimation(R.anim.bank_sdk_animation_wiggle)
            }
            is ReplenishViewModel.ViewAction.AnnounceForAccessibility -> {
                // Each message is announced separately, in list order.
                for (message in sideEffect.messages) {
                    binding.root.announceForAccessibility(message)
                }
            }
            is ReplenishViewModel.ViewAction.ShowSnackbar -> {
                binding.replenishSnackbar.show(sideEffect.text)
            }
            // The tooltip is built fresh on each event. Unlike the amount tooltip, it is not kept
            // in a field, and cancelable is not set here.
            ReplenishViewModel.ViewAction.OrderAmountSelected -> {
                val builder = Tooltip.Builder.create(requireContext())
                builder.subtitle(Text.Resource(R.string.bank_sdk_deposit_deposit_order_tooltip_text))
                builder.gravity(Tooltip.PreferredGravity.START)
                builder.position(Tooltip.PreferredPosition.TOP)
                val depositTooltip = builder.build()
                depositTooltip.show(binding.moneyInput)
            }
        }
    }

    /**
     * Always returns true, so the back press never reaches the host. An open sheet only hides the
     * keyboard. With no 3DS step pending, the screen exits. Otherwise the payment is
     * cancelled and the screen stays.
     */
    override fun onBackPressed(): Boolean {
        val model = viewModel
        if (model.getState().bottomSheet != null) {
            binding.root.hideKeyboard()
        } else if (model.getState().paymentState !is PaymentRepository.PaymentStatus.Needed3ds) {
            model.router.exit()
        } else {
            // The cancel is reported as a 3DS close (the only step kept on back; this build has no
            // CVC step), followed by the overall payment result.
            reporter.reportTopupPayment3dsClose(AppAnalyticsReporter.TopupPayment3dsCloseResult.CANCEL)
            val interactor = model.replenishInteractor
            interactor.reporter.reportTopupPaymentResult(AppAnalyticsReporter.TopupPaymentResultResult.CANCEL, null)
            // Order: cancel in the repository, then stop the collecting job so no late status
            // reaches the state, then clear the status to leave the 3DS step.
            interactor.paymentRepository.reset()
            model.paymentJob?.cancel()
            // With paymentState null, the close listener falls into its no-op branch, and the
            // action button takes the card path again on the next click.
            model.setState(model.getState().copy(paymentState = null))
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on the parent's manager with this fragment as lifecycle owner, so AndroidX
        // delivers a select-bank result only while this fragment is at least STARTED. The picked
        // bank becomes the selected method as an SBP bank, with its title put into the prefix
        // string.
        parentFragmentManager.setFragmentResultListener("request_select_bank", this, SelectedBankResultListener { bank ->
            DebugLogger.log("bank selected: $bank")
            val model = viewModel
            val title = requireContext().getString(
                R.string.bank_sdk_deposit_deposit_payment_method_prefix,
                bank.title
            )
            model.setState(
                model.getState().copy(selectedPaymentMethod = bank.toSbpBank(title))
            )
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding is read just after this base call, so it must already exist at this point.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        onStubView = StubViewHolder(view)
        paymentSdkWebView = WebViewContainer(binding.webView3dsContainer)
        // Reported on every view creation. The source is external for a standalone screen and home
        // screen otherwise.
        reporter.eventReporter.reportEvent("topup.opened", mapOf("source" to if (screenParams.isStandaloneScreen) "external" else "home screen"))

        // Runs after every text change, including the setText from render. It cancels any running
        // amount verification job, clears the min limit message and stores the parsed amount. The
        // == is BigDecimal.equals, which also compares scale: a zero with scale 0 triggers the
        // wiggle, but 0.0 with scale 1 does not.
        binding.moneyInput.editText.addTextChangedListener(
            AfterTextChangedWatcher { _: Editable ->
                val model = viewModel
                val textAsDecimal = binding.moneyInput.textAsDecimal
                if (textAsDecimal == BigDecimal.ZERO) {
                    model.emitSideEffect(ReplenishViewModel.ViewAction.AmountLimitExceeded)
                }
                model.amountVerificationJob?.cancel()
                model.setState(model.getState().copy(minLimitMessage = null, amount = textAsDecimal))
            })

        ViewCompat.setAccessibilityDelegate(binding.paymentMethod, ButtonAccessibilityDelegate())
        binding.suggests.adapter = suggestAdapter
        // With no item animator, suggest list updates apply without change animations.
        binding.suggests.itemAnimator = null
        // The shimmer stays on until a render arrives with isLoading false.
        setShimmerVisible(true)
        return view
    }

    /**
     * The tooltip, sheet and animators belong to the view and end with it. The animators' cancel
     * listeners also clear their fields.
     */
    override fun onDestroyView() {
        val model = viewModel
        // The tooltip, sheet and animators are released before the base teardown runs.
        tooltip?.dismiss()
        tooltip = null
        bottomSheetView?.close()
        bottomSheetView = null
        hideAnimator?.cancel()
        showAnimator?.cancel()
        showAnimator = null
        hideAnimator = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val model = viewModel
        // The redirect runs only while isOpenAccount is set. For null, NOT_REGISTERED, ANONYMOUS
        // and IDENTIFIED, the flag is cleared, OpenEsia replaces this screen, and loading is
        // skipped. For KYC and KYC_EDS, an error is logged and loading goes on as usual.
        run openEsia@{
            if (model.getState().isOpenAccount) {
                when (model.getState().identificationStatus) {
                    null,
                    UserIdentificationStatusEntity.NOT_REGISTERED,
                    UserIdentificationStatusEntity.ANONYMOUS,
                    UserIdentificationStatusEntity.IDENTIFIED -> {
                        // Cleared before the deeplink is resolved, so a later view creation on the
                        // same view model loads data instead of redirecting again.
                        model.setState(model.getState().copy(isOpenAccount = false))
                        model.deeplinkResolver.resolve(Deeplink(DeeplinkAction.OpenEsia(null, null, false), navigation = DeeplinkNavigation.Replace))
                        return@openEsia
                    }
                    UserIdentificationStatusEntity.KYC,
                    UserIdentificationStatusEntity.KYC_EDS -> {
                        Logger.error(
                            "[Topup] trying to open esia for status",
                            data = model.getState().identificationStatus.toString()
                        )
                    }
                }
            }
            // The data loads in viewModelScope; its job is not kept.
            model.onViewCreated()
        }

        binding.run {
            // The suggests list scrolls horizontally, in normal order.
            suggests.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

            // A click with no amount does nothing. With an amount, the view model's verifyAmount
            // runs first, on every click, and then the branch depends on the selected method. For
            // an SBP bank, an allowed amount opens an ME2ME transfer result screen for that bank.
            // For a card or no method, the button finishes, retries or starts a card payment,
            // depending on the payment status.
            replenishActionButton.setOnClickListener {
                val model = viewModel
                val amount = model.getState().amount ?: return@setOnClickListener
                val isPaymentAllowed = model.verifyAmount(amount)
                when (val paymentMethod = model.getState().selectedPaymentMethod) {
                    is PaymentMethodEntity.SbpBank -> {
                        if (isPaymentAllowed) {
                            val bank = BankEntity(
                                paymentMethod.bankId,
                                paymentMethod.bankName,
                                null,
                                null
                            )
                            val params = TransferResultScreenParams(
                                null,
                                amount,
                                null,
                                null,
                                bank,
                                ResultScreenHeader.DEFAULT,
                                null,
                                null,
                                TransferType.ME2ME
                            )
                            // If the factory returns null, the click has no visible effect.
                            model.transferScreenFactory.createResultScreen(params)?.let(model.router::navigateTo)
                        }
                    }
                    is PaymentMethodEntity.Card, null -> {
                        // The same status handling as the toolbar close action for success,
                        // completed and failure. Any other status begins a new payment attempt.
                        when (model.getState().paymentState) {
                            is PaymentRepository.PaymentStatus.Success,
                            PaymentRepository.PaymentStatus.Completed -> model.finishReplenishNavigation()
                            is PaymentRepository.PaymentStatus.Failure -> model.onErrorButtonClicked()
                            else -> {
                                // Sent before the amount check, so it is reported even when the
                                // payment is then refused.
                                reporter.eventReporter.reportEvent(
                                    "topup.payment.initiated2",
                                    LinkedHashMap<String, Any>(1)
                                )
                                // The amount check made at this click also gates the card payment.
                                if (!isPaymentAllowed) {
                                    DebugLogger.log("verify payment condition failed")
                                } else {
                                    // The method is read again, so with no method selected the
                                    // click ends after the event and a debug log of nothing.
                                    when (val method = model.getState().selectedPaymentMethod) {
                                        is PaymentMethodEntity.Card -> {
                                            // Without loaded balance data the payment does not
                                            // start, and the click ends after the event.
                                            val balance = model.getState().balance.dataOrNull
                                            if (balance != null) {
                                                // The view model is also passed to the interactor,
                                                // and the interactor's result is handed to
                                                // onStartReplenish.
                                                model.onStartReplenish(
                                                    model.replenishInteractor.startPayment(method, amount, model, balance, screenParams.agreementId)
                                                )
                                            }
                                        }
                                        is PaymentMethodEntity.SbpBank, null -> {}
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The system keyboard is hidden when the view is created. Amount entry uses the number
            // keyboard that render binds to the input.
            view.hideKeyboard()

            // Opens the auto top-up deeplink for this screen's agreementId, leaving the other
            // fields null.
            autoTopupOfferButton.setListener { viewModel.deeplinkResolver.resolve(Deeplink(DeeplinkAction.AutoTopup(null, screenParams.agreementId, null, null, null))) }
            // The switch acts only in the Success payment state, and only when that success
            // carries an autoTopupOffer. Otherwise taps are ignored.
            autoTopupOfferSwitch.setListener { _ ->
                (viewModel.getState().paymentState as? PaymentRepository.PaymentStatus.Success)?.replenishSuccessEntity?.let { success ->
                    success.autoTopupOffer?.let { viewModel.onAutoTopupOfferSwitchClick(it, success) }
                }
            }
        }

        binding.errorView.setPrimaryButtonOnClickListener {
            val model = viewModel
            // userInfo, balance and limits are marked Loading before the retry call, so the state
            // reads as loading before the view model acts.
            model.setState(
                model.getState().copy(
                    userInfo = Resource.Loading(),
                    balance = Resource.Loading(),
                    limits = Resource.Loading()
                )
            )
            model.onRetryClicked()
        }
    }

    /**
     * Called through the base class and built from the lazily read screen params.
     */
    override fun createViewModel(): ReplenishViewModel = viewModelFactory.create(screenParams)

    /**
     * Called for each new state, and applies every part of it to the views. Only the tooltip,
     * sheet, amount text, input enablement, stub and web view are guarded by comparisons.
     * Everything else is written again on each pass.
     */
    override fun render(viewState: ReplenishViewState) {
        val autopayOffer = viewState.autopayOffer
        // The listener is set again on every render, whether or not an offer is present.
        binding.widgetView.setOnActionListener { action -> viewModel.deeplinkResolver.resolve(action) }
        if (autopayOffer != null) {
            val widgetState = autopayOffer.stubViewState
            val widgetView: View = binding.widgetView
            val params = widgetView.layoutParams as ViewGroup.MarginLayoutParams
            // The bottom margin depends only on the widget type: 24 dp for LIMIT and 92 dp for
            // INFO.
            val bottomMargin = when (widgetState.type) {
                WidgetView.State.Type.LIMIT -> 24.dp
                WidgetView.State.Type.INFO -> 92.dp
            }
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin)
            widgetView.layoutParams = params
            binding.widgetView.setState(widgetState)
            // Both cancels run before anything new starts, so only one transition is ever running.
            // Each cancel also clears its field through doOnCancel.
            showAnimator?.cancel()
            hideAnimator?.cancel()
            // Every animator starts from the view's current value, so an interrupted transition
            // continues from where it stopped. For example, suggests at alpha 0.4 fade from 0.4 to
            // 0 over 300 ms. When the widget is already fully shown, the values run 0 to 0 and 1
            // to 1, so repeated renders leave the views in place.
            val hideSuggestsAnimator = ValueAnimator.ofFloat(binding.suggests.alpha, 0f)
            hideSuggestsAnimator.interpolator = defaultInterpolator
            hideSuggestsAnimator.duration = 300L
            hideSuggestsAnimator.startDelay = 0L
            hideSuggestsAnimator.addUpdateListener {
                val alpha = it.animatedValue as Float
                binding.suggests.alpha = alpha
                binding.suggestsHint.alpha = alpha
            }
            // Suggests and hint are removed from layout only after the fade ends.
            hideSuggestsAnimator.doOnEnd {
                binding.suggests.visibility = View.GONE
                binding.suggestsHint.visibility = View.GONE
            }
            // With a 150 ms delay and 450 ms duration, the widget fades in from 150 ms to 600 ms,
            // overlapping the 0 to 300 ms fade-out of the suggests.
            val showWidgetAnimator = ValueAnimator.ofFloat(binding.widgetView.alpha, 1f)
            showWidgetAnimator.interpolator = defaultInterpolator
            showWidgetAnimator.duration = 450L
            showWidgetAnimator.startDelay = 150L
            showWidgetAnimator.addUpdateListener { binding.widgetView.alpha = it.animatedValue as Float }
            // Set after both cancels, so a GONE written by the end callback of a cancelled exit
            // cannot hide the widget afterwards.
            binding.widgetView.visibility = View.VISIBLE
            binding.widgetView.refreshLayout()
            // The widget slides from its current offset to 0. After an exit it sits at offsetY, so
            // it rises 100 dp while fading in.
            val moveAnimator = ValueAnimator.ofFloat(binding.widgetView.translationY, 0f)
            moveAnimator.interpolator = defaultInterpolator
            moveAnimator.duration = 450L
            moveAnimator.startDelay = 150L
            moveAnimator.addUpdateListener { binding.widgetView.translationY = it.animatedValue as Float }
            val enterAnimator = AnimatorSet()
            enterAnimator.playTogether(hideSuggestsAnimator, showWidgetAnimator, moveAnimator)
            // doOnStart, rather than assigning right away, keeps the field null until the set
            // actually runs.
            enterAnimator.doOnStart { showAnimator = enterAnimator }
            enterAnimator.doOnEnd { showAnimator = null }
            enterAnimator.doOnCancel { showAnimator = null }
            enterAnimator.start()
        } else {
            // The widget content is cleared at once, and the now empty widget then fades and
            // slides out.
            binding.widgetView.setState(null)
            hideAnimator?.cancel()
            showAnimator?.cancel()
            // The suggests fade in from 120 ms to 620 ms, while the widget fades out from 150 ms
            // to 600 ms.
            val enterSuggestAnimator = ValueAnimator.ofFloat(binding.suggests.alpha, 1f)
            enterSuggestAnimator.interpolator = defaultInterpolator
            enterSuggestAnimator.duration = 500L
            enterSuggestAnimator.startDelay = 120L
            // Made visible after the cancels, so the GONE from a cancelled enter transition's end
            // callback is overwritten.
            binding.suggests.visibility = View.VISIBLE
            binding.suggestsHint.visibility = View.VISIBLE
            enterSuggestAnimator.addUpdateListener {
                val alpha = it.animatedValue as Float
                binding.suggests.alpha = alpha
                binding.suggestsHint.alpha = alpha
            }
            val exitWidgetAnimator = ValueAnimator.ofFloat(binding.widgetView.alpha, 0f)
            exitWidgetAnimator.interpolator = defaultInterpolator
            exitWidgetAnimator.duration = 450L
            exitWidgetAnimator.startDelay = 150L
            exitWidgetAnimator.addUpdateListener { binding.widgetView.alpha = it.animatedValue as Float }
            // The widget leaves the layout only once its fade-out ends.
            exitWidgetAnimator.doOnEnd { binding.widgetView.visibility = View.GONE }
            // Moves the widget down toward offsetY, which is 100 dp, the point where the next
            // enter transition starts.
            val moveAnimator = ValueAnimator.ofFloat(binding.widgetView.translationY, offsetY)
            moveAnimator.interpolator = defaultInterpolator
            moveAnimator.duration = 450L
            moveAnimator.startDelay = 150L
            moveAnimator.addUpdateListener { binding.widgetView.translationY = it.animatedValue as Float }
            val exitAnimator = AnimatorSet()
            exitAnimator.playTogether(enterSuggestAnimator, exitWidgetAnimator, moveAnimator)
            exitAnimator.doOnStart { hideAnimator = exitAnimator }
            exitAnimator.doOnEnd { hideAnimator = null }
            exitAnimator.doOnCancel { hideAnimator = null }
            exitAnimator.start()
        }

        val model = viewModel

        // The notification is reported once per newly shown widget
        val sentAutopayOffer = autopayOffer?.widgetEntity
        if (sentAutopayOffer != null && sentAutopayOffer != model.selectedWidget) {
            val analyticsReporter = reporter
            // Statuses map to 0, 10, 20, 30 and 40 in enum order. A null status leaves the user
            // status key out.
            val userStatus = when (model.getState().identificationStatus) {
                UserIdentificationStatusEntity.NOT_REGISTERED -> 0
                UserIdentificationStatusEntity.ANONYMOUS -> 10
                UserIdentificationStatusEntity.IDENTIFIED -> 20
                UserIdentificationStatusEntity.KYC -> 30
                UserIdentificationStatusEntity.KYC_EDS -> 40
                null -> null
            }
            // A one-element list of type, title and color, serialized to JSON. The color is an
            // empty string when the offer has no button style.
            val bannersList = listOf(sentAutopayOffer).map {
                mapOf(
                    "type" to it.actionType.toString(),
                    "title" to it.title,
                    "color" to (it.buttonStyle?.backgroundColor ?: "")
                )
            }.toJson()
            val params = LinkedHashMap<String, Any>(2)
            if (userStatus != null) {
                params["user status"] = userStatus
            }
            params["banners list"] = bannersList
            analyticsReporter.eventReporter.reportEvent("topup.notification.shown", params)
        }
        model.selectedWidget = sentAutopayOffer

        // The tooltip is rebuilt only when the error text changes. A new text dismisses the old
        // tooltip, shows the new one on the input and announces it. A null text only dismisses.
        val amountOutOfBoundsError = viewState.amountOutOfBoundsError
        if (tooltipText != amountOutOfBoundsError) {
            tooltipText = amountOutOfBoundsError

            tooltip?.dismiss()
            tooltip = null
            if (amountOutOfBoundsError != null) {
                val builder = Tooltip.Builder.create(binding.root.context)
                builder.subtitle(amountOutOfBoundsError)
                builder.gravity(Tooltip.PreferredGravity.START)
                builder.position(Tooltip.PreferredPosition.TOP)
                // Not cancelable, so it stays until render replaces or clears it, or the view is
                // destroyed.
                builder.cancelable = false
                val newTooltip = builder.build()
                tooltip = newTooltip
                newTooltip.show(binding.moneyInput)
                binding.moneyInput.announceForAccessibility(
                    amountOutOfBoundsError.toString(binding.root.context)
                )
            }
        }

        val newBottomSheetState = viewState.bottomSheetState
        // Only a changed sheet state reaches this branch. A non-null state maps to dialog content,
        // and null closes the dialog.
        if (bottomSheetState != newBottomSheetState) {
            bottomSheetState = newBottomSheetState

            if (newBottomSheetState != null) {
                val dialogState = when (newBottomSheetState) {
                    BottomSheetViewState.UpridInProgress -> {
                        BottomSheetDialogView.State(
                            BottomSheetDialogView.State.Content(
                                Text.Resource(R.string.bank_sdk_uprid_alert_uprid_in_progress_title),
                                Text.Resource(R.string.bank_sdk_uprid_alert_uprid_in_progress_description)
                            ),
                            BankButtonView.State.Model(
                                Text.Resource(R.string.bank_sdk_uprid_alert_uprid_in_progress_primary_action)
                            )
                        )
                    }
                    is BottomSheetViewState.PaymentMethods -> {
                        BottomSheetDialogView.State(
                            BottomSheetDialogView.State.CustomViewContent {
                                // The list view gets the current sheet state and this fragment as
                                // its listener, so selections come back through
                                // onPaymentMethodSelected above.
                                PaymentMethodsView(requireContext(), newBottomSheetState, this@ReplenishFragment)
                            },
                            BankButtonView.State.Model(
                                Text.Resource(R.string.bank_sdk_deposit_payment_method_select_action)
                            )
                        )
                    }
                    BottomSheetViewState.TopUpInstruction -> {
                        BottomSheetDialogView.State(
                            BottomSheetDialogView.State.CustomViewContent {
                                TopUpInstructionView(requireContext(), this@ReplenishFragment)
                            },
                            BankButtonView.State.Model(
                                Text.Resource(R.string.bank_sdk_deposit_sbp_top_up_instruction_button)
                            )
                        )
                    }
                    BottomSheetViewState.SbpTopUpInstruction -> {
                        BottomSheetDialogView.State(
                            BottomSheetDialogView.State.CustomViewContent {
                                SbpTopUpInstructionView(requireContext(), this@ReplenishFragment)
                            },
                            BankButtonView.State.Model(
                                Text.Resource(R.string.bank_sdk_deposit_sbp_top_up_instruction_button)
                            )
                        )
                    }
                    BottomSheetViewState.SbpEnableInstruction -> {
                        BottomSheetDialogView.State(
                            BottomSheetDialogView.State.Content(
                                Text.Resource(R.string.bank_sdk_deposit_deposit_sbp_enable_instruction_title),
                                Text.Resource(R.string.bank_sdk_deposit_deposit_sbp_enable_instruction_description)
                            ),
                            BankButtonView.State.Model(
                                Text.Resource(R.string.bank_sdk_deposit_deposit_sbp_enable_instruction_button_text)
                            )
                        )
                    }
                }
                // The dialog is created, wired and shown on the activity only once. Later state
                // changes just render new content into it.
                var sheetView = bottomSheetView
                if (sheetView == null) {
                    sheetView = BottomSheetDialogView(binding.root.context)
                    sheetView.binding.closeButton.setOnClickListener {
                        // The close and primary buttons only clear fields, keeping what was chosen;
                        // dismissal goes to onBottomSheetDismissed.
                        onFieldsCleared()
                    }
                    sheetView.binding.primaryButton.setOnClickListener {
                        onFieldsCleared()
                    }
                    sheetView.setOnDismissListener {
                        onBottomSheetDismissed()
                    }
                    sheetView.show(requireActivity(), null)
                    bottomSheetView = sheetView
                }
                sheetView.render(dialogState)
                // The keyboard is hidden each time new sheet content is rendered.
                binding.root.hideKeyboard()
            } else {
                // The dialog is closed and dropped, so the next non-null state creates and shows a
                // new one.
                bottomSheetView?.close()
                bottomSheetView = null
            }
        }

        binding.errorView.render(viewState.errorState)
        setShimmerVisible(viewState.isLoading)

        val paymentMethod = binding.paymentMethod
        // The row is hidden when no method is selected, and its content renders only for a
        // non-null method.
        paymentMethod.visibility = if (viewState.selectedPaymentMethod != null) View.VISIBLE else View.GONE
        viewState.selectedPaymentMethod?.let { paymentMethodState ->
            paymentMethod.render { paymentMethodState }
        }
        paymentMethod.setOnClickListener {
            onBottomSheetActionClicked()
        }

        val moneyInput = binding.moneyInput
        // The input is visible on the start screen or while loading, and hidden otherwise.
        moneyInput.visibility = if (viewState.isStartScreen || viewState.isLoading) View.VISIBLE else View.GONE
        val isEnabled = !viewState.isLoading
        // Enablement changes only when it differs from the edit text and the input is visible.
        // Focus is requested only when enabling while resumed. For example, a load that finishes
        // after resume enables the input and focuses it.
        if (isEnabled != moneyInput.editText.isEnabled && moneyInput.visibility == View.VISIBLE) {
            moneyInput.isEnabled = isEnabled
            moneyInput.editText.isEnabled = isEnabled
            if (isEnabled && isResumed) {
                moneyInput.editText.requestFocus()
            }
        }
        // The text is rewritten only when the state amount differs from the parsed text. This
        // keeps typing from being reformatted and stops a loop with the text watcher. For example,
        // typing 12 stores 12, so the next render sees equal values and skips setText. Since
        // equality includes scale, 12.5 against 12.50 still counts as a change.
        val textAsDecimal = moneyInput.textAsDecimal
        var newAmount = viewState.amount
        if (newAmount == textAsDecimal) {
            newAmount = null
        }
        if (newAmount != null) {
            moneyInput.setText(NumberFormatUtils.formatAmount(newAmount))
        }

        val suggests: View = binding.suggests
        // Items are diffed asynchronously. The list shows only when it is non-null and non-empty.
        suggestAdapter.setItems(viewState.suggestItems)
        suggests.visibility = if (!viewState.suggestItems.isNullOrEmpty()) View.VISIBLE else View.GONE

        val suggestsHint = binding.suggestsHint
        // The hint shows when its text is non-null. The arrow and click handler appear only for an
        // action other than None, and a click logs the action model.
        suggestsHint.visibility = if (viewState.additionalSuggestItemState != null) View.VISIBLE else View.GONE
        suggestsHint.text = viewState.additionalSuggestItemState
        val suggestsHintAction = viewState.onAdditionalSuggestItemModel
        if (suggestsHintAction != null && suggestsHintAction !is SuggestsHint.Action.None) {
            suggestsHint.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.bank_sdk_ic_small_arrow_suggest_hint,
                0
            )
            suggestsHint.setOnClickListener {
                Logger.log("Suggests hint clicked", details = viewState.onAdditionalSuggestItemModel)
            }
        } else {
            suggestsHint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            suggestsHint.setOnClickListener(null)
        }

        binding.replenishProgress.render(viewState.progressState)

        val resultAmount = binding.replenishResultAmount
        // The result amount and the success description share the isSuccess flag.
        resultAmount.visibility = if (viewState.isSuccess) View.VISIBLE else View.GONE
        resultAmount.text = viewState.resultAmountText

        val statusMessage = binding.replenishStatusMessage
        statusMessage.visibility = if (viewState.statusMessageRes != null) View.VISIBLE else View.GONE
        // The text is set only when a resource id is present. Otherwise the view keeps its old
        // text while hidden.
        viewState.statusMessageRes?.let { statusMessage.setText(it) }

        binding.replenishStatusDescriptionSuccess.visibility = if (viewState.isSuccess) View.VISIBLE else View.GONE
        binding.replenishStatusDescriptionTimeout.visibility = if (viewState.isTimeout) View.VISIBLE else View.GONE
        binding.keyboard.visibility = if (viewState.isKeyboardVisible) View.VISIBLE else View.GONE
        binding.keyboard.isEnabled = viewState.isKeyboardEnabled
        // A disabled keyboard is drawn in skeleton mode.
        binding.keyboard.setSkeletonMode(!viewState.isKeyboardEnabled)

        // The comma button and the binding to the edit text are applied again on every render
        // while isStartScreen is true.
        if (viewState.isStartScreen) {
            binding.keyboard.setAdditionalButtonType(NumberKeyboardView.AdditionalButtonType.COMMA)
            binding.keyboard.bind(binding.moneyInput.editText)
        }

        // The confirmation stub is inflated on first demand and reused afterwards
        val stubViews = onStubView
        // ViewStub.inflate removes the stub from the hierarchy, so a later lookup by the stub id
        // cannot find it. That is why the inflated view is cached in the holder's map under the
        // stub id. The stub is inflated only the first time isCVCvVisible is true.
        val isCvnVisible = viewState.isCVCvVisible
        var cvnConfirmationStubView = stubViews.views[R.id.cvnConfirmationStub]
        if (cvnConfirmationStubView == null && isCvnVisible) {
            cvnConfirmationStubView = stubViews.view.findViewById<ViewStub>(R.id.cvnConfirmationStub).inflate()
            // This payment asks for no CVC of its own: the confirmation only shows.
            stubViews.views[R.id.cvnConfirmationStub] = cvnConfirmationStubView
        }
        // Once inflated, the view follows isCVCvVisible on every render, and a never-inflated stub
        // stays absent.
        if (cvnConfirmationStubView != null) {
            cvnConfirmationStubView.visibility = if (viewState.isCVCvVisible) View.VISIBLE else View.GONE
        }

        // adjustResize while the 3DS page is shown, otherwise the keyboard stays hidden
        softInputMode = if (viewState.is3dsWebViewVisible) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE else WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        // Walks up from this fragment through parentFragment. The first SoftInputModeHost found is
        // used, and the activity is tried only when none is found. If the activity is not a host
        // either, nothing is applied.
        var fragment: Fragment? = this
        var softInputModeHost: SoftInputModeHost?
        while (true) {
            if (fragment == null) {
                softInputModeHost = activity as? SoftInputModeHost
                break
            }
            if (fragment is SoftInputModeHost) {
                softInputModeHost = fragment
                break
            }
            fragment = fragment.parentFragment
        }
        softInputModeHost?.applySoftInputMode()

        val webViewContainer = paymentSdkWebView
        // The web view is created and added to the container on the first render with the 3DS page
        // visible. After that it is kept and only shown or hidden. A new view gets a new container
        // holder and therefore a new web view.
        if (webViewContainer.webView == null && viewState.is3dsWebViewVisible) {
            val webView = paymentSdkWebViewFactory.create(requireContext())
            webViewContainer.container.addView(webView.getView())
            webViewContainer.webView = webView
        }
        webViewContainer.webView?.let { webView ->
            webView.getView().visibility = if (viewState.is3dsWebViewVisible) View.VISIBLE else View.GONE
        }

        // The toolbar is disabled in success, pending, error and timeout states.
        binding.replenishToolbar.isEnabled = (
            !viewState.isSuccess &&
                !viewState.isPending &&
                !viewState.isError &&
                !viewState.isTimeout
        )

        val actionButton = binding.replenishActionButton
        // INVISIBLE rather than GONE keeps the button's space when there is no text.
        actionButton.visibility = if (viewState.actionButtonText == null) View.INVISIBLE else View.VISIBLE
        viewState.actionButtonText?.let { text ->
            actionButton.render { BankButtonView.State.Default(text) }
        }

        if (viewState.isActionButtonHidden) {
            val button = binding.replenishActionButton
            // The fade starts only when alpha is not already at the target, so repeated renders do
            // not restart it.
            if (button.alpha != 0f) {
                button.animateAlpha(0f, 300L, { button.isClickable = false }, 0L)
            }
        } else {
            val button = binding.replenishActionButton
            if (button.alpha != 1f) {
                button.animateAlpha(1f, 300L, { button.isClickable = true }, 0L)
            }
        }

        // The same condition as for the toolbar above.
        val isNavigationEnabled =
            !(viewState.isSuccess || viewState.isPending || viewState.isTimeout || viewState.isError)
        // The close button shows exactly when the state is success, pending, timeout or error.
        binding.replenishToolbar.setCloseButtonVisible(!isNavigationEnabled)
        // Success, timeout or pending get the status-based close action, even if isError is also
        // set. An error alone gets the error action, and every other state gets an empty lambda.
        val closeListener: (() -> Unit)? =
            if (!viewState.isSuccess && !viewState.isTimeout && !viewState.isPending) {
                if (viewState.isError) errorButtonClickListener else null
            } else {
                closeButtonClickListener
            }
        binding.replenishToolbar.setOnCloseButtonClickListener(closeListener ?: {})

        // A Button or Switch offer with a null state hides only its own widget and leaves the
        // other widget's visibility as it was. A null offer hides both.
        when (val autoTopupOffer = viewState.autoTopupOffer) {
            is AutoTopupOffer.Button -> {
                val buttonState = autoTopupOffer.state
                if (buttonState != null) {
                    binding.autoTopupOfferButton.visibility = View.VISIBLE
                    binding.autoTopupOfferButton.render(buttonState)
                } else {
                    binding.autoTopupOfferButton.visibility = View.GONE
                }
            }
            is AutoTopupOffer.Switch -> {
                val switchState = autoTopupOffer.state
                if (switchState != null) {
                    binding.autoTopupOfferSwitch.visibility = View.VISIBLE
                    binding.autoTopupOfferSwitch.render(switchState)
                } else {
                    binding.autoTopupOfferSwitch.visibility = View.GONE
                }
            }
            null -> {
                binding.autoTopupOfferSwitch.visibility = View.GONE
                binding.autoTopupOfferButton.visibility = View.GONE
            }
        }
    }

    /**
     * Created per view. It holds the root view and maps stub ids to their inflated views.
     */
    class StubViewHolder(val view: View) {
        val views = LinkedHashMap<Int, View>()
    }

    /**
     * Pairs the current 3DS container with the web view created for it, if any.
     */
    class WebViewContainer(
        val container: ViewGroup
    ) {
        var webView: PaymentSdkWebView? = null
    }

    companion object {
        /**
         * The hidden widget's translationY: the end point of its exit slide and the start of its
         * enter slide.
         */
        val offsetY: Float = 100.dp.toFloat()
    }
}
