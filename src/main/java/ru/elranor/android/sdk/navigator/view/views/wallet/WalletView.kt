/*
 * Shows a pull-to-refresh list of payment methods and wallet actions, driven by a WalletViewModel
 * that is created on the first bindState call. The constructor injects services through the
 * activity's wallet subcomponent, inflates the layout and wires up the list and the swipe
 * container. The refresh listener and the adapter callbacks read viewModel, so they must not fire
 * before bindState has run. onAttachedToWindow subscribes to the view model's streams and
 * registers this view as the action service's payment action, which onDetachedFromWindow clears.
 * Row clicks go back into the view model or to router navigation, mostly after subscribeToResults.
 */
package ru.elranor.android.sdk.navigator.view.views.wallet

import actions.ActionService
import actions.DefaultUiCameraModeViewImpl
import adapter.WalletAdapter
import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import di.WalletSubcomponentProvider
import metrics.density
import viewholders.ErrorViewHolder
import holders.GasCardViewHolder
import common.LoadingViewHolder
import holders.SeparatorViewHolder
import items.WalletHeaderItem as HeaderItem
import items.WalletPaymentItem as PaymentItem
import items.SeparatorItem
import javax.inject.Inject
import kotlinx.android.synthetic.main.tanker_view_wallet.view.*
import livedata.subscribe
import ru.elranor.navigation.BaseRouterProvider
import params.ScreenParams
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.HelpNearbyViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.WalletActionViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.WalletHeaderViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.WalletPaymentViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.WalletTipsViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.YaBankViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.CharityScreen
import ru.elranor.android.sdk.navigator.view.navigation.TipsSumChooserDialogScreen
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.charity.ui.CharityComponentView
import ru.elranor.recycler.DividerItemDecoration as DividerDecoration
import ru.elranor.utils.extensions.findActivity
import ru.elranor.utils.extensions.getString
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.WebScreen as ApiRequest
import screens.ApiResponse
import screenstate.ScreenState
import tips.TipsStorage
import utils.asActivity
import utils.getAccentColor
import contextutils.getDrawableCompat

/**
 * The view is only built in code from a Context, so the lint check for the standard view
 * constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
internal class WalletView(context: Context) : BaseView(context), DefaultUiCameraModeViewImpl {

    /**
     * Turns off both the pull gesture and nested scrolling together, and the backing field keeps
     * the last value for the getter.
     */
    var swipeRefresh: Boolean = true
        set(value) {
            field = value
            swipeContainer.isEnabled = value
            swipeContainer.isNestedScrollingEnabled = value
        }

    private val inflaterLazy = lazy {
        LayoutInflater.from(context)
    }

    private val layoutInflater by inflaterLazy

    /**
     * Both lazies are declared above init, so they exist when init reads them; the adapter is
     * built on first access, when init assigns it to the list.
     */
    private val adapterLazy = lazy {
        createRecyclerAdapter()
    }

    private val recyclerAdapter by adapterLazy

    /**
     * Assigned only in bindState; reading it earlier, from a refresh, a row click or getViewModel,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: WalletViewModel

    @Inject
    lateinit var tipsStorage: TipsStorage

    @Inject
    internal lateinit var walletService: WalletService

    @Inject
    lateinit var actionService: ActionService

    /**
     * The caller must set these before the first bindState, because they are handed to the view
     * model only when it is created; later reassignments of orderBuilder or screenParams do not
     * reach it.
     */
    internal var orderBuilder: OrderBuilder? = null

    internal var screenParams = ScreenParams()

    /**
     * Runs on every paymentSelection emission with the selectable flag and the payment, after any
     * scroll has been done.
     */
    internal var onPaymentSelected: (Boolean, Payment) -> Unit = { _, _ -> }

    init {
        // A fixed id together with isSaveEnabled lets the framework save and restore this view's
        // state by id.
        id = R.id.tanker_wallet_view
        isSaveEnabled = true
        // The activity must implement WalletSubcomponentProvider, or the cast throws; injection
        // fills the @Inject fields before init goes on to use actionService or walletService.
        context.asActivity()
            .let {
                (it as WalletSubcomponentProvider)
                    .walletComponentBuilder()
                    .build()
            }
            .inject(this)
        // The synthetic listview, swipeContainer and toolbar references are only usable after this
        // inflation into this view.
        layoutInflater.inflate(R.layout.tanker_view_wallet, this)
        listview.apply {
            // With no item animator, setItems swaps rows without animating them.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = true
            adapter = recyclerAdapter
            setHasFixedSize(true)
            val divider = context.getDrawableCompat(R.drawable.tanker_wallet_divider)
            addItemDecoration(
                DividerDecoration(
                    divider,
                    DividerDecoration.Mode.Predicate { position ->
                        // A divider goes only between two adjacent regular items
                        val items = recyclerAdapter.items
                        // Example: for items [Header, Payment A, Payment B, Separator, Payment C],
                        // position 0 is a header, 1 is followed by a regular item and gets a
                        // divider, 2 is followed by a separator, 3 is a separator and 4 is last,
                        // so only one divider is drawn.
                        position > -1 &&
                            position < items.size - 1 &&
                            items[position] !is SeparatorItem &&
                            items[position] !is HeaderItem &&
                            position + 1 < items.size &&
                            items[position + 1] !is SeparatorItem
                    },
                    10
                )
            )
        }
        // A pull asks the view model for a forced reload; the spinner is cleared later by the
        // items and isLoading subscriptions.
        swipeContainer.apply {
            setColorSchemeColors(context.getAccentColor())
            setProgressBackgroundColorSchemeResource(R.color.tanker_textColorAlpha100)
            setOnRefreshListener {
                viewModel.loadWallet(true)
            }
        }
    }

    /**
     * Subscribes to screen results first, so the result of the card-binding screen comes back to
     * the view model; with no signed-in account nothing is opened.
     */
    override fun bindCard() {
        viewModel.subscribeToResults()
        AuthProviderImpl.account?.let { account ->
            viewModel.router?.navigateTo(
                ApiResponse(account, PaymentSdkScreenAction.CardBinding(viewModel.walletService.bindingParams))
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Cleared again in onDetachedFromWindow, so the service never points at a detached view.
        actionService.paymentAction = this

        // Two separate subscriptions on items: the first stops the refresh spinner and the second
        // pushes the new list into the adapter.
        viewModel.items.subscribe(this) {
            swipeContainer?.isRefreshing = false
        }
        viewModel.items.subscribe(this) {
            recyclerAdapter
                .apply {
                    setItems(it)
                }
        }
        viewModel.paymentSelection.subscribe(this) {
            val (payment, isSelectable) = it
            // The scroll is skipped when the payment is not in the list, since indexOfFirst
            // returns -1. It is also skipped unless the position is greater than the value findLastCompletelyVisibleItemPosition()
            // returns.
            if (isSelectable) {
                listview
                    .let { listView ->
                        recyclerAdapter.items
                            .indexOfFirst { item -> item is PaymentItem && item.payment.id == payment.id }
                            .takeIf { position -> position > -1 }
                            ?.let { position ->
                                (listView.layoutManager as? LinearLayoutManager)
                                    ?.apply {
                                        val visiblePosition = findLastCompletelyVisibleItemPosition()
                                        // Example: if rows up to index 4 are fully visible, a
                                        // payment at index 7 scrolls the list, while one at index
                                        // 3 leaves it still.
                                        if (visiblePosition < position) {
                                            scrollToPosition(position)
                                        }
                                    }
                            }
                    }
            }
            // Called whether or not the payment is selectable.
            onPaymentSelected(isSelectable, payment)
        }
        // The spinner follows the loading flag as well, so a reload that starts without a pull
        // still shows it.
        viewModel.isLoading.observe(this) {
            swipeContainer.isRefreshing = it
        }
        viewModel.paymentInProgress.subscribe(this) {
            // blockTouchView is shown or hidden according to the payment-in-progress flag.
            blockTouchView.showIf(it)
        }
    }

    override fun onDetachedFromWindow() {
        actionService.paymentAction = null
        super.onDetachedFromWindow()
    }

    /**
     * Creates the view model only once; later calls just set up the toolbar again.
     */
    override fun bindState(state: ScreenState) {
        if (!::viewModel.isInitialized) {

            val screenArguments =
                if (Build.VERSION.SDK_INT >= 33) {
                    arguments?.getSerializable(
                        KEY_ARGUMENTS,
                        ru.elranor.android.sdk.navigator.view.views.wallet.WalletScreenArguments::class.java
                    )
                } else {
                    arguments?.getSerializable(KEY_ARGUMENTS) as? WalletScreenArguments
                }

            // The router is null when the activity is not a BaseRouterProvider, which turns every
            // later router?.navigateTo or back into a no-op.
            viewModel = WalletViewModel(
                screenArguments,
                state,
                findActivity()
                    .let { it as? BaseRouterProvider }
                    ?.router,
                walletService,
                tipsStorage,
                actionService,
                screenParams,
                orderBuilder,
                ContextProvider(context.applicationContext)
            )
        }

        // The toolbar and its edit menu exist only outside dialog mode; in dialog mode the toolbar
        // is hidden below.
        if (!screenParams.isDialog) {
            tankerToolbar.title = getString(R.string.select_wallet)
            tankerToolbar.inflateMenu(R.menu.menu_edit)
            tankerToolbar.onMenuClick = {
                it.isVisible = false
                recyclerAdapter
                    .apply {
                        // Example: tapping edit sets active to true, redraws every row, hides edit
                        // and shows cancel; tapping cancel reverses this, so one of the two items
                        // stays visible.
                        active = it.itemId == R.id.edit
                        notifyDataSetChanged()
                    }
                when {
                    it.itemId == R.id.edit -> tankerToolbar.menu.findItem(R.id.cancel).isVisible = true
                    it.itemId == R.id.cancel -> tankerToolbar.menu.findItem(R.id.edit).isVisible = true
                }
                true
            }
        }
        tankerToolbar.onBackClick = {
            viewModel.router?.back()
        }
        tankerToolbar.showIf(!screenParams.isDialog)
    }

    override fun getViewModel(): BaseViewModel = viewModel

    /**
     * Создает адаптер для рецеклерки
     */
    private fun createRecyclerAdapter(): WalletAdapter {
        // Each factory is keyed by an integer, and every click callback reads viewModel at click
        // time, not when the adapter is built.
        return WalletAdapter(
            mutableMapOf(
                46 to WalletActionViewHolder.WalletActionFactory(layoutInflater) { item ->
                    val addTokenButtonId = viewModel.getPaymentsResponse()?.sbpTokens?.addTokenButton?.id
                    // A null item id, or a null add-token button id, falls through to the generic
                    // branch; a match opens SBP token binding only when both an account and a
                    // redirect URL exist.
                    if (item.id?.takeIf { it == addTokenButtonId } != null) {
                        AuthProviderImpl.account?.let { account ->
                            viewModel.getPaymentsResponse()?.sbpTokens?.addTokenButton?.redirectUrl?.let { redirectUrl ->
                                viewModel.router?.navigateTo(
                                    ApiResponse(account, PaymentSdkScreenAction.BindSbpToken(redirectUrl))
                                )
                            }
                        }
                    } else {
                        viewModel.subscribeToResults()
                        // Navigation to the web screen happens only when createScreen returns a
                        // non-null value and the item has a non-blank URL.
                        viewModel.actionService.createScreen(item.url, item.title)
                            ?.takeIf { !item.url.isNullOrBlank() }
                            ?.let { viewModel.router?.navigateTo(ApiRequest(item.url!!, item.title)) }
                    }
                },
                20 to LoadingViewHolder.LoadingBuilder(layoutInflater),
                35 to SeparatorViewHolder.Factory(layoutInflater, R.layout.tanker_item_wallet_separator),
                47 to WalletTipsViewHolder.Factory(layoutInflater) { settings ->
                    viewModel.subscribeToResults()
                    // Subscribing first lets the chosen tips sum come back to the view model.
                    viewModel.router?.navigateTo(TipsSumChooserDialogScreen(settings))
                },
                48 to GasCardViewHolder.Factory(layoutInflater, walletService),
                19 to ErrorViewHolder.ErrorBuilder(layoutInflater) {
                    viewModel.onRetryClick()
                },
                38 to WalletHeaderViewHolder.Factory(layoutInflater) {
                    viewModel.router?.back()
                },
                49 to YaBankViewHolder.Factory(layoutInflater) {
                    // The click is tracked even when no bank delegate or card flow is available
                    // and so no screen opens.
                    viewModel.trackYandexBankEvent("GetClick")
                    viewModel.subscribeToResults()
                    TankerSdk.yandexBankDelegate?.createCardFlow()?.let { screen ->
                        viewModel.router?.navigateTo(screen)
                    }
                },
                58 to HelpNearbyViewHolder.HelpNearbyFactory(
                    layoutInflater,
                    {
                        // Padding and height are converted from dp to pixels; at density 2.0 this
                        // gives 32 px of horizontal padding and a 120 px height.
                        CharityComponentView(context, null).apply {
                            val horizontalPadding = (16 * density).toInt()
                            setPadding(horizontalPadding, 0, horizontalPadding, 0)
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (60 * density).toInt()
                            )
                        }
                    },
                    context
                        .theme
                        .obtainStyledAttributes(intArrayOf(R.attr.tankerPanelColor))
                        .let { attrs ->
                            val drawable = attrs.getDrawable(0)
                            // The typed array is recycled right after the drawable at index 0, the
                            // only requested attribute, has been read.
                            attrs.recycle()
                            drawable
                        },
                    { helpNearby ->
                        helpNearby.landingUrl
                            ?.takeIf { !it.isBlank() }
                            ?.let { landingUrl ->
                                val model = viewModel
                                // Reached only for a non-blank landing URL: the event is reported,
                                // results are subscribed, and the charity screen is opened.
                                Analytics.reportEvent(
                                    Constants.Event.SelectPayment,
                                    mapOf("CharityTapped" to "")
                                )
                                model.subscribeToResults()
                                model.router?.navigateTo(CharityScreen(landingUrl))
                            }
                    }
                ),
                45 to WalletPaymentViewHolder.Factory(
                    layoutInflater,
                    { payment -> viewModel.onPaymentClick(payment) },
                    { payment -> viewModel.onDeleteClick(payment) },
                    {
                        // Tracks the manage click before opening the bank screen.
                        viewModel.trackYandexBankEvent("ManageClick")
                        viewModel.openYandexBankScreen()
                    }
                )
            )
        )
    }

    companion object {
        /**
         * Key under which the screen arguments are read from the arguments bundle in bindState.
         */
        private const val KEY_ARGUMENTS = "KEY_ARGUMENTS"
    }
}
