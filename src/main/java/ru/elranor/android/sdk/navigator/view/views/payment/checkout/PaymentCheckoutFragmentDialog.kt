/*
 * Shows an order's checkout summary in a bottom sheet and forwards the user's actions to an
 * injected view model. onCreate injects dependencies through the hosting PaymentActivity's
 * component. It then waits for a view lifecycle owner and subscribes to the view model's live
 * data, and each observer updates one part of the inflated layout. onViewCreated wires click and
 * switch listeners that either call the view model or navigate through its router. When a content
 * state carries a PaymentCheckout, setCheckoutData fills the Plus, service fee, offer, split,
 * loyalty and promo code sections. The host activity must be both a PaymentActivity and a
 * BaseRouterProvider, and the arguments must hold an order builder, otherwise the casts and the
 * non-null assertion throw.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.checkout

import recycler.AddressListAdapter
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import args.OrderBuilderArgs
import clicks.onClick
import com.bumptech.glide.Glide
import resources.ColorResolver
import metrics.Dimens
import format.formatWithCurrency
import dialogs.BaseBottomDialogFragment
import geo.distance.GeoDistance
import images.BitmapUtils
import javax.inject.Inject
import livedata.observeNonNull
import livedata.subscribe as observeNullable
import ru.elranor.navigation.BaseRouterProvider
import paymentrouting.Router
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAuthType
import ru.elranor.android.sdk.navigator.models.data.DiscountOffer
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TipsViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.CharityScreen
import ru.elranor.android.sdk.navigator.view.navigation.ValueInputDialogScreen
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.PromocodeUserView
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.android.sdk.navigator.view.views.charity.ui.CharityComponentView
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.android.sdk.navigator.view.widgets.SplitPaymentsListView
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.ui.uimode.TankerImageView
import ru.elranor.ui.uimode.TankerUiSwitchView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.hideIf
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R
import screens.LongDistanceScreen
import screens.LoyaltyCardScreen
import items.CheckableTipItem

class PaymentCheckoutFragmentDialog : BaseBottomDialogFragment() {

    /**
     * Filled by inject in onCreate; being lateinit, any access before that throws instead of
     * returning null.
     */
    @Inject
    internal lateinit var viewModel: PaymentCheckoutViewModel

    /**
     * Read in onViewCreated to decide whether the payment row offers a change hint.
     */
    @Inject
    lateinit var account: TankerSdkAccount

    /**
     * Resolved on first use, so the fragment must be attached by then; the back press handler of
     * CheckoutBottomDialog closes the screen through it.
     */
    private val router by lazy {
        (requireActivity() as BaseRouterProvider).router as Router
    }

    /**
     * Built on first access in onViewCreated; taps on its items go to onTipsClick.
     */
    private val tipsRecyclerAdapter: AddressListAdapter by lazy {
        // 32 is the view type of the tip items
        AddressListAdapter(
            mapOf(32 to TipsViewHolder.TipsCheckoutFactory(layoutInflater, ::onTipsClick))
        )
    }

    /**
     * One instance per fragment, hidden until a discount arrives. createBottomDialog places it in
     * the dialog's additional content area. Taps open the deep link through the view model's
     * router.
     */
    private val promoCodeView by lazy {
        PromocodeUserView(requireContext())
            .apply {
                hide()
                // The margin is 16 dp converted to pixels and truncated, so density 2.75 gives 44
                // px and density 1.33 gives 21 px.
                val margin = (16 * Dimens.density).toInt()
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    .also {
                        it.leftMargin = margin
                        it.rightMargin = margin
                        it.topMargin = margin
                    }
                onClick = { deepLink, promoCodeName ->
                    viewModel.router.openDeepLink(deepLink, promoCodeName)
                }
            }
    }

    /**
     * onTipsClick compares item titles with this string to recognise the custom amount entry.
     */
    private val customTipTitle by lazy {
        getString(R.string.tanker_tips_value_custom)
    }

    private val orderBuilder by lazy {
        // Used to build the injection component, to pick the pay button title and for the currency
        // symbol.
        OrderBuilderArgs.readOrderBuilder(requireArguments())!!
    }

    /**
     * Bottom dialog whose back press closes the screen through the fragment's router instead of
     * the dialog's own back handling.
     */
    class CheckoutBottomDialog(
        private val fragment: PaymentCheckoutFragmentDialog,
        context: Context,
    ) : TankerBottomDialog(context) {

        override fun onBackPressed() {
            fragment.router.close()
        }
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        // The lazily built promo code view goes into the additionalContent frame, which is then
        // made visible.
        return CheckoutBottomDialog(this, requireContext()).apply {
            val promoCodeView = promoCodeView
            val additionalView = bottomView.findViewById<FrameLayout>(R.id.additionalContent)
            additionalView.addView(promoCodeView)
            additionalView.show()

            // The sheet sizes to its content; with SOFT_INPUT_ADJUST_NOTHING the window is neither
            // resized nor panned when the keyboard opens.
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            bottomView.setContentBackground(null)

            window?.apply {
                setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                )
            }
        }
    }

    /**
     * Returns the custom bottom dialog so the framework shows it instead of a plain dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createBottomDialog(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component receives this fragment and the order builder. inject must run before any
        // observer or listener touches viewModel or account.
        super.onCreate(savedInstanceState)
        (activity as PaymentActivity)
            .paymentComponent
            .paymentCheckoutComponent()
            .fragment(this)
            .orderBuilder(orderBuilder)
            .build()
            .inject(this)

        // Observing the view owner from onCreate attaches a fresh set of observers each time a
        // view is created. They are bound to that view's lifecycle. A null owner, sent when the
        // view goes away, is skipped.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) {
                // Loading shows the loading rows, hides the payment, loyalty, fee and Plus rows
                // and disables the pay buttons. ContentState shows the promo view and split block.
                // Error shows the error view. For content with a PaymentCheckout, setCheckoutData
                // then runs and may show or hide those rows again and re-enable the buttons based
                // on the offer.
                viewModel.stateLive.observeNullable(owner) { state ->
                    val isContent = state is SessionState2.ContentState
                    promoCodeView.visible = isContent
                    requireView().findViewById<ConstraintLayout>(R.id.splitBlock).hideIf(!isContent)
                    val loading = state is SessionState2.Loading

                    requireView().findViewById<LinearLayout>(R.id.paymentLoadingItem).visible = loading
                    requireView().findViewById<LinearLayout>(R.id.tankerLoadingView).visible = loading
                    requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).visible = !loading
                    requireView().findViewById<ListItemComponent>(R.id.loyaltyView).hideIf(loading)
                    requireView().findViewById<ListItemComponent>(R.id.serviceFeeView).hideIf(loading)
                    requireView().findViewById<LinearLayout>(R.id.plusContainerView).hideIf(loading)
                    setPayButtonsEnabled(!loading)

                    // The tipsStateLive observer also sets this visibility, so whichever observer
                    // runs last decides it.
                    requireView().findViewById<LinearLayout>(R.id.tipsBlock).visible =
                        isContent &&
                                viewModel.tipsStateLive.value != null

                    requireView().findViewById<ErrorView>(R.id.errorView).visible = state is SessionState2.Error

                    ((state as? SessionState2.ContentState)?.data as? PaymentCheckout)?.let { checkout ->
                        setCheckoutData(checkout)
                    }
                }

                // A null payment shows the prompt title, clears the subtitle and hides the left
                // icon.
                viewModel.paymentLive.observeNullable(owner) { payment ->
                    requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).setTitle(
                        payment?.getDisplayName() ?: getString(R.string.tanker_choose_payment_method))
                    requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).setSubtitle(
                        payment?.subscription)
                    BitmapUtils.setPaymentIcon(
                        requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).getLeftImageView(),
                        payment
                    )
                    requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView)
                        .findViewById<TankerImageView>(R.id.leftIv).visible = payment != null
                }

                // The same flag that restores touches enables the pay and lock buttons.
                viewModel.loadingLive.observeNonNull(owner) { enabled ->
                    // While disabled the dialog ignores touches
                    dialog?.let { dialog ->
                        if (enabled) {
                            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        } else {
                            dialog.window?.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                        }
                    }
                    setPayButtonsEnabled(enabled)
                }

                // A null or blank description hides the text view.
                viewModel.plusTitleLive.observeNullable(owner) { description ->
                    requireView().findViewById<TextView>(R.id.plusDescriptionTv).text = description
                    requireView().findViewById<TextView>(R.id.plusDescriptionTv).visible = !description.isNullOrBlank()
                }

                // Turning the split on activates the payments list and lets days be selected;
                // updateSelection is called so the days view reflects the new flag.
                viewModel.splitEnabledLive.observeNonNull(owner) { enabled ->
                    requireView().findViewById<SplitPaymentsListView>(R.id.splitListView).setActive(enabled)
                    requireView().findViewById<SplitDaysView>(R.id.splitDaysView).apply {
                        selectionEnabled = enabled
                        updateSelection()
                    }
                }

                // Pushes the view model's selected day into the days view and redraws its
                // selection.
                viewModel.splitDayLive.observeNonNull(owner) { day ->
                    requireView().findViewById<SplitDaysView>(R.id.splitDaysView).apply {
                        selectedItem = day
                        updateSelection()
                    }
                }

                // A lock button with a non-blank label replaces the pay button. A missing, null or
                // whitespace-only label, such as "  ", brings the pay button back.
                viewModel.lockButtonLive.observeNullable(owner) { lockButton ->
                    val label = lockButton?.label?.takeIf { it.isNotBlank() }
                    if (label != null) {
                        requireView().findViewById<Button>(R.id.lockBtn).text = label
                        requireView().findViewById<Button>(R.id.lockBtn).show()
                        requireView().findViewById<PaymentButton>(R.id.tankerPayBtn).hide()
                    } else {
                        requireView().findViewById<Button>(R.id.lockBtn).hide()
                        requireView().findViewById<PaymentButton>(R.id.tankerPayBtn).show()
                    }
                }

                // Every model must be a CheckableTipItem, otherwise the cast throws. If the
                // checked item is at index 5, the list scrolls to 3. A checked item at index 0 or
                // 1 gives -2 or -1, and none checked gives -3; none of these scrolls. An empty
                // list hides both the list and the disclaimer.
                viewModel.tipsItemsLive.observeNonNull(owner) { models ->
                    tipsRecyclerAdapter.submitList(models)
                    // Keeps the selected tip away from the left edge
                    val position = models.indexOfFirst { (it as CheckableTipItem).isChecked } - 2
                    if (position > -1) {
                        requireView().findViewById<RecyclerView>(R.id.tipsSumsRv).scrollToPosition(position)
                    }
                    requireView().findViewById<RecyclerView>(R.id.tipsSumsRv).visible = models.isNotEmpty()
                    requireView().findViewById<TextView>(R.id.tankerTipsDisclaimerTv).visible = models.isNotEmpty()
                }

                // Binds only non-null data; the view's visibility follows whether data is present.
                viewModel.helpNearbyLive.observeNullable(owner) { helpNearbyInputData ->
                    if (helpNearbyInputData != null) {
                        requireView().findViewById<CharityComponentView>(R.id.tankerHelpNearbyView).bind(helpNearbyInputData)
                    }
                    requireView().findViewById<CharityComponentView>(R.id.tankerHelpNearbyView).visible =
                        helpNearbyInputData != null
                }

                // The recipient row appears only for a positive amount, and then only with a
                // chosen recipient or in cup mode. An amount of 0.0 hides it. A null state leaves
                // the row as it was and hides the whole tips block.
                viewModel.tipsStateLive.observeNullable(owner) { tipsState ->
                    if (tipsState != null) {
                        if (tipsState.amount > 0.0) {
                            val contact = tipsState.recipient
                            if (contact != null) {
                                requireView().findViewById<TankerTipsRecipientButton>(R.id.selectedRecipientBtn)
                                    .iconUrl = contact.avatarUrl
                                requireView().findViewById<TankerTipsRecipientButton>(R.id.selectedRecipientBtn).title =
                                    contact.format()
                                requireView().findViewById<TankerTipsRecipientButton>(R.id.recipientBtn).title =
                                    getString(R.string.tanker_tips_another_gas_station_attendant)
                                requireView().findViewById<LinearLayout>(R.id.recipientBtnContainer).show()
                            } else if (tipsState.isCupMode) {
                                requireView().findViewById<TankerTipsRecipientButton>(R.id.selectedRecipientBtn).title =
                                    getString(R.string.tanker_divide_by_all)
                                requireView().findViewById<TankerTipsRecipientButton>(R.id.recipientBtn).title =
                                    getString(R.string.tanker_a_gas_station_attendant)
                                requireView().findViewById<LinearLayout>(R.id.recipientBtnContainer).show()
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.recipientBtnContainer).hide()
                            }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.recipientBtnContainer).hide()
                        }
                    }
                    requireView().findViewById<LinearLayout>(R.id.tipsBlock).visible = tipsState != null
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every other method finds its views by id in this layout.
        return inflater.inflate(R.layout.tanker_fragment_payment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Horizontal tips row with no item animator, so resubmitted lists do not animate, and with
        // nested scrolling off.
        requireView().findViewById<RecyclerView>(R.id.tipsSumsRv).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = null
            isNestedScrollingEnabled = false
            addItemDecoration(
                DividerItemDecoration(
                    ColorResolver.getDrawable(requireContext(), R.drawable.tanker_divider_horizontal_16_dp),
                    null,
                    12
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.tipsSumsRv).adapter = tipsRecyclerAdapter

        // Reports the tap and registers router results in every case. The payment methods screen
        // opens only when the auth type is not Taximeter.
        requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).onClick {
            val model = viewModel
            model.analytics.reportCheckoutEvent(
                Constants.PaymentCheckoutEvent.ClickChangePayment,
                model.orderBuilder.orderId
            )
            model.registerRouterResults()
            if (model.account.tokenType != TankerSdkAuthType.Taximeter) {
                model.router.showPaymentMethods(model.orderBuilder)
            }
        }
        requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).setShowArrow(false)
        // Only non-Taximeter accounts can change the method, so only they see the change hint.
        if (account.tokenType != TankerSdkAuthType.Taximeter) {
            requireView().findViewById<ListItemComponent>(R.id.selectedPaymentView).setAdditionalText(
                getString(R.string.tanker_change))
        }

        requireView().findViewById<PaymentButton>(R.id.tankerPayBtn).apply {
            // The button reads confirm when the order has no service fee and pay when it has one.
            title = if (orderBuilder.serviceFee == null) {
                getString(R.string.tanker_btn_confirm)
            } else {
                getString(R.string.tanker_button_pay)
            }
        }

        // The long distance screen is used only when the station location is known, alertEnable is
        // exactly true and the current point lies outside paymentRadius. Without station info, or
        // in any other case, onPayClick runs.
        requireView().findViewById<PaymentButton>(R.id.tankerPayBtn).onClick {
            val model = viewModel
            val stationInfo = model.orderBuilder.stationInfo
            // Far from the station with the alert enabled: show the long distance screen instead of paying
            val location = stationInfo?.station?.location
            val longDistance = stationInfo?.longDistance?.takeIf {
                location != null &&
                        it.alertEnable == true &&
                        !GeoDistance.isInRadius(location, TankerSdk.currentPoint, stationInfo.paymentRadius)
            }
            if (longDistance != null) {
                model.registerRouterResults()
                model.router.navigateTo(LongDistanceScreen(longDistance))
            } else {
                model.onPayClick()
            }
        }

        // Reports the tap; the information screen opens only when the station has information view
        // data.
        requireView().findViewById<ListItemComponent>(R.id.serviceFeeView).onClick {
            val model = viewModel
            model.analytics.reportCheckoutEvent(
                Constants.PaymentCheckoutEvent.ClickServiceFee,
                model.orderBuilder.orderId
            )
            model.orderBuilder.stationInfo?.informationViewData?.let {
                model.router.showInformation(it)
            }
        }

        requireView().findViewById<PlusSwitcherView>(R.id.plusSwitcher).onStateChanged = {
            viewModel.onPlusSwitch(it)
        }

        requireView().findViewById<ErrorView>(R.id.errorView).onRetryClick = {
            viewModel.reload()
        }

        // The action is read from the saved state under KEY_LOCK_BUTTON. SplitEnable turns the
        // split on and ChangePaymentMethod opens payment methods. Any other type, or no stored
        // button, closes the screen.
        requireView().findViewById<Button>(R.id.lockBtn).onClick {
            val model = viewModel
            val lockButton = model.savedStateHandle.get<Any>("KEY_LOCK_BUTTON") as PaymentCheckout.LockButton?
            when (lockButton?.actionType) {
                PaymentCheckout.LockButtonActionType.SplitEnable -> model.setSplitEnabled(true)
                PaymentCheckout.LockButtonActionType.ChangePaymentMethod -> model.router.showPaymentMethods(model.orderBuilder)
                else -> model.router.close()
            }
            // The switch is checked only when the live lock button's action is SplitEnable, so it
            // matches the split that was just enabled.
            if (viewModel.lockButtonLive.value?.actionType == PaymentCheckout.LockButtonActionType.SplitEnable) {
                requireView().findViewById<TankerUiSwitchView>(R.id.splitSwitcher).isChecked = true
            }
        }

        // Every toggle of the switch, on or off, is forwarded to the view model.
        requireView().findViewById<TankerUiSwitchView>(R.id.splitSwitcher).setOnCheckedChangeListener { _, checked ->
            viewModel.setSplitEnabled(checked)
        }

        // Always reports the tap and registers router results, but navigates only when the stored
        // HelpNearby has a non-blank landing URL.
        requireView().findViewById<CharityComponentView>(R.id.tankerHelpNearbyView).onClick {
            val model = viewModel
            model.analytics.reportEvent(
                Constants.Event.PaymentCheckout,
                mapOf("CharityTapped" to model.orderBuilder.orderId)
            )
            model.registerRouterResults()
            (model.savedStateHandle.get<Any>("KEY_HELP_NEARBY") as HelpNearby?)
                ?.landingUrl
                ?.takeIf { it.isNotBlank() }
                ?.let { model.router.navigateTo(CharityScreen(it)) }
        }

        // Reports and navigates only when the loyalty data has a non-blank bonus card type;
        // otherwise the tap does nothing.
        requireView().findViewById<ListItemComponent>(R.id.loyaltyView).onClick {
            val model = viewModel
            model.loyalty?.bonusCardType?.takeIf { it.isNotBlank() }?.let { bonusCardType ->
                model.analytics.reportCheckoutEvent(
                    Constants.PaymentCheckoutEvent.ShowLoyalty,
                    model.orderBuilder.orderId
                )
                model.router.navigateTo(LoyaltyCardScreen(bonusCardType))
            }
        }

        // Asks the view model to pick a refueller.
        requireView().findViewById<TankerTipsRecipientButton>(R.id.recipientBtn).onClick {
            viewModel.selectRefueller()
        }
    }

    /**
     * Fills the content sections from a checkout. Plus amounts are truncated to whole numbers, so
     * cashback 12.9 shows 12. The switcher is visible only if either amount is positive, which
     * means cashback 0.4 with balance 0.0 hides it. Without Plus data the switcher is reset.
     */
    private fun setCheckoutData(checkout: PaymentCheckout) {
        val plus = checkout.plus
        if (plus != null) {
            requireView().findViewById<PlusSwitcherView>(R.id.plusSwitcher).apply {
                val cashback = plus.cashback.toInt()
                val balance = plus.balance.toInt()
                storeAmount = cashback
                spendAmount = balance
                updateTexts()
                visible = cashback > 0 || balance > 0
            }
        } else {
            requireView().findViewById<PlusSwitcherView>(R.id.plusSwitcher).reset()
        }
        requireView().findViewById<LinearLayout>(R.id.plusContainerView).visible = checkout.plus != null

        // The fee cost is written only when present; the row's visibility follows whether a
        // service fee exists.
        checkout.serviceFee?.cost?.let {
            requireView().findViewById<ListItemComponent>(R.id.serviceFeeView).setAdditionalText(it)
        }

        requireView().findViewById<ListItemComponent>(R.id.serviceFeeView).visible = checkout.serviceFee != null

        val offer = checkout.offer
        // A null offer leaves no sum and uses the default style. A Plus button style maps to
        // PlusStyle. A None style maps to ColoredStyle for sale offers and DefaultStyle otherwise.
        requireView().findViewById<PaymentButton>(R.id.tankerPayBtn).apply {
            sum = offer?.sum?.formatWithCurrency(orderBuilder.currencySymbol)
            totalSumText = offer?.sumTotalText
            style = if (offer != null) {
                when (offer.buttonStyle) {
                    Offer.DiscountOfferButtonStyle.YandexPlus -> PaymentButton.ButtonStyle.PlusStyle
                    Offer.DiscountOfferButtonStyle.None -> {
                        when {
                            offer.isSaleType -> PaymentButton.ButtonStyle.ColoredStyle
                            else -> PaymentButton.ButtonStyle.DefaultStyle
                        }
                    }
                }
            } else {
                PaymentButton.ButtonStyle.DefaultStyle
            }
        }
        // Pay buttons are enabled only when an offer exists, which overrides the enabling done by
        // the state observer for content.
        setPayButtonsEnabled(checkout.offer != null)

        setSplitData(checkout)

        // A loyalty entry with null or blank text hides the row; the icon is set only when its URL
        // is non-blank.
        val loyalty = checkout.loyalty?.takeIf { !it.text.isNullOrBlank() }
        if (loyalty != null) {
            requireView().findViewById<ListItemComponent>(R.id.loyaltyView).apply {
                setTitle(loyalty.text)
                setSubtitle(loyalty.subTitle)
                loyalty.icon?.takeIf { it.isNotBlank() }?.let { setLeftImageUrl(it) }
                show()
            }
            requireView().findViewById<ListItemComponent>(R.id.loyaltyView).show()
        } else {
            requireView().findViewById<ListItemComponent>(R.id.loyaltyView).hide()
        }

        // The promo view is shown exactly when the offer carries a discount.
        checkout.offer?.discount?.let { setPromocode(it) }
        promoCodeView.visible = checkout.offer?.discount != null
    }

    /**
     * Fields are overwritten only with non-empty, non-blank values, so otherwise the previous
     * texts and payments stay. The day click listener is set on every call, and the split block's
     * visibility follows whether a split exists.
     */
    private fun setSplitData(checkout: PaymentCheckout) {
        checkout.offer?.split?.let { split ->
            split.pays.takeIf { pays -> pays.isNotEmpty() }?.let {
                requireView().findViewById<SplitPaymentsListView>(R.id.splitListView).setPayments(it, null)
                // Only a live value of exactly true activates the list; null counts as inactive.
                requireView().findViewById<SplitPaymentsListView>(R.id.splitListView).setActive(viewModel.splitEnabledLive.value == true)
            }

            split.title?.takeIf { title -> title.isNotBlank() }?.let {
                requireView().findViewById<TextView>(R.id.splitTitle).text = it
            }

            split.subtitle?.takeIf { subtitle -> subtitle.isNotBlank() }?.let {
                requireView().findViewById<TextView>(R.id.splitSubtitle).text = it
            }

            // A split with no day items hides the days view.
            val days = split.days?.takeIf { days -> days.items.isNotEmpty() }
            if (days != null) {
                requireView().findViewById<SplitDaysView>(R.id.splitDaysView).days = days
                requireView().findViewById<SplitDaysView>(R.id.splitDaysView).show()
            } else {
                requireView().findViewById<SplitDaysView>(R.id.splitDaysView).hide()
            }
        }

        requireView().findViewById<SplitDaysView>(R.id.splitDaysView)
            .onItemClick = { day ->
                viewModel.onDaySelected(day)
            }

        requireView().findViewById<ConstraintLayout>(R.id.splitBlock).visible =
            checkout.offer?.split != null
    }

    /**
     * The colour string is parsed with Color.parseColor. A blank, missing or unparseable value
     * makes runCatching yield null, so the fallback colour is used. A blank icon shows the
     * built-in promo drawable; otherwise Glide loads the icon URL into the same image view.
     */
    private fun setPromocode(promocode: DiscountOffer) {
        promoCodeView.offer = promocode
        val color = promocode.textColor
            ?.takeIf { it.isNotBlank() }
            ?.let { color ->
                runCatching {
                    Color.parseColor(color)
                }.getOrNull()
            }
            ?: ColorResolver.getColor(promoCodeView.context, R.color.tanker_textColorAlpha40)

        if (promocode.icon.isNullOrBlank()) {
            promoCodeView.findViewById<ImageView>(R.id.iconImage)
                ?.setImageResource(R.drawable.tanker_ic_promocode)
        } else {
            Glide.with(promoCodeView.findViewById<ImageView>(R.id.iconImage))
                .load(promocode.icon)
                .into(promoCodeView.findViewById<ImageView>(R.id.iconImage))
        }

        promoCodeView.findViewById<TextView>(R.id.textView)?.text = promocode.text
        promoCodeView.findViewById<TextView>(R.id.textView)?.setTextColor(color)
    }

    /**
     * The custom entry opens a value input bounded by the stored min and max. If the settings, min
     * or max are missing, it returns without navigating or registering. Any other tip selects its
     * value, with a null value counting as 0.0.
     */
    private fun onTipsClick(tips: Tips) {
        if (tips.title == customTipTitle) {
            val model = viewModel
            val settings = model.savedStateHandle.get<Any>("KEY_TIPS_SETTINGS") as PaymentCheckout.TipsSettings?
            val min = settings?.min?.toDouble() ?: return
            val max = settings.max?.toDouble() ?: return
            model.registerRouterResults()
            model.router.navigateTo(
                ValueInputDialogScreen(
                    ValueInputArguments(min, max, model.orderBuilder.currencySymbol),
                    "KEY_RESULT_TIPS_ENTERED"
                )
            )
        } else {
            viewModel.selectTipsValue(tips.value ?: 0.0)
        }
    }

    /**
     * Toggles both clickable and enabled on the pay and lock buttons together, so neither responds
     * while disabled.
     */
    private fun setPayButtonsEnabled(enabled: Boolean) {
        requireView().findViewById<PaymentButton>(R.id.tankerPayBtn).apply {
            isClickable = enabled
            isEnabled = enabled
        }
        requireView().findViewById<Button>(R.id.lockBtn).apply {
            isClickable = enabled
            isEnabled = enabled
        }
    }

    companion object {

    }
}
