/*
 * Renders the main bank screen: a products block inside a collapsing app bar, and below it a
 * recycler of banners, offers, a transactions widget and div items, all driven by one view model.
 * Each MainViewState goes through render. It toggles skeletons, the error view and the content,
 * fades the toolbar and status bar colours, gives the items to an async-diffing delegation adapter
 * and sizes the products stub. One-off events arrive through consumeSideEffect and become
 * tooltips, snackbars or deeplink resolutions. Clicks in the adapter delegates, the products block
 * and the toolbar go back to the view model, its router or its analytics reporter. The fragment
 * keeps lastViewState to tell a repeated render from a new one, and keeps nested carousel scroll
 * states in a Bundle across recreation.
 */
package com.yandex.bank.feature.main.internal.screens.main

import android.animation.AnimatorInflater
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import banners.BannersFeature
import cardsbutton.UserCardsButtonBackgroundProvider
import com.google.android.material.appbar.AppBarLayout
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.design.animation.animateAlpha
import com.yandex.bank.core.design.theme.ThemeUtils
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getScreenParams
import com.yandex.bank.core.permissions.PermissionManagerImpl
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.main.api.MainScreenParams
import com.yandex.bank.feature.main.internal.widgets.ProductView
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.swiperefresh.CustomSwipeRefreshLayout
import databinding.BankSdkScreenMainBinding
import divbinding.BankSdkItemDivBinding
import divitems.DivListItem
import mainpermissions.notificationsPermission
import mainproviders.MainScreenPermissionPreferencesProvider
import mainproviders.MainScreenPushNotificationsProvider
import metrics.dimenPx as getDimenPx
import mainscreen.AppBarOffsetListener
import mainscreen.AvatarState
import mainscreen.BannerDiv
import mainstate.MainViewState
import mainstate.OpenDeeplink
import mainstate.OpenNotificationAction
import mainscreen.OffersDiv
import mainscreen.ShowAutoTopupTooltip
import mainscreen.ShowPrizeHint
import mainscreen.ShowQrTooltip
import mainscreen.ShowSnackbar
import mainscreen.UserCardsButtonEvent
import mainscreen.WidgetDiv
import models.ListItem
import permission.PermissionManager
import permissionfactory.createPermissionManager
import ru.yandex.mobile.gasstations.R
import screen.Screen
import com.yandex.bank.core.mvp.SideEffect
import statusbar.StatusBarStyle
import transactionsview.TransactionsViewFeature

/**
 * Dependencies come through the constructor, so whoever creates the fragment must pass them. The
 * base fragment is told the screen is not dismissable and is given the secondary background
 * attribute.
 */
internal class MainFragment(
    private val viewModelFactory: MainViewModel.MainViewModelFactory,
    private val bannersFeature: BannersFeature,
    private val transactionsViewFeature: TransactionsViewFeature,
    private val mainScreenPermissionPreferencesProvider: MainScreenPermissionPreferencesProvider,
    private val mainScreenPushNotificationsProvider: MainScreenPushNotificationsProvider,
) : BaseMvvmFragment<BankSdkScreenMainBinding, MainViewState, MainViewModel>(
    dismissable = false,
    secondaryColorModel = ColorModel.Attr(R.attr.bankColor_background_secondary),
    viewModelClass = MainViewModel::class.java,
), Screen {
    /**
     * Status bar colour fade started by render. A new fade cancels the old one first, and
     * onDestroyView ends it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Fade of the toolbar and card placeholder background. render cancels it before every colour
     * change, and onDestroyView ends it.
     */
    private var toolbarAnimator: ValueAnimator? = null
    /**
     * Read only in onViewCreated: the app bar opens expanded only while this equals DEFAULT_OFFSET
     * (0). It is public and is not written anywhere in this class.
     */
    var appBarExpandedState: Int = DEFAULT_OFFSET
    /**
     * The state from the previous render call, assigned at its very end. render compares it with
     * == to tell a repeated state from a new one. A repeat sets colours directly instead of fading
     * them.
     */
    private var lastViewState: MainViewState? = null

    /**
     * Built on first use, which is the coroutine launched from createBinding. The cast assumes the
     * factory returns a PermissionManagerImpl; any other type throws ClassCastException before the
     * result listener is set.
     */
    private val notificationsPermissionManager: PermissionManager by lazy {
        createPermissionManager(
            fragment = this,
            permission = notificationsPermission(),
            permissionDenyPrefs = mainScreenPermissionPreferencesProvider.getPreferences()
        ).apply {
            (this as PermissionManagerImpl).resultListener = NotificationsPermissionResultListener(this@MainFragment)
        }
    }

    /**
     * Falls back to a default MainScreenParams when the screen was opened without params.
     */
    override fun createViewModel(): MainViewModel =
        viewModelFactory.create(getScreenParams<MainScreenParams>() ?: MainScreenParams())

    /**
     * Scroll, snap and exit-until-collapsed together let the collapsing toolbar scroll away and
     * settle fully open or fully collapsed. render applies these flags only while content is
     * shown, and sets 0 otherwise, which keeps the toolbar fixed.
     */
    private val scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP or
        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED

    /**
     * Colour models wrap theme attributes and are resolved against the current context at each
     * use.
     */
    private val defaultBackgroundColor by lazy {
        ColorModel.Attr(R.attr.bankColor_background_primary)
    }

    private val secondaryBackgroundColor by lazy {
        ColorModel.Attr(R.attr.bankColor_background_secondary)
    }

    /**
     * One evaluator shared by every animateColor call, interpolating packed ARGB ints.
     */
    private val argbEvaluator = ArgbEvaluator()

    /**
     * The offers carousel delegate reads this through a lambda, so it always sees the current
     * field even after onCreate replaces the Bundle. onSaveInstanceState stores it under
     * INNER_RECYCLERS_STATES_BUNDLE_KEY.
     */
    private var innerRecyclersStates: Bundle = Bundle()

    /**
     * Created with the fragment, before any view model exists, so every delegate reaches viewModel
     * only inside click lambdas that run later. Items count as the same when their ids match, and
     * as unchanged when they are equal. A change payload comes from bannersFeature only when both
     * the old and the new item support one. Otherwise it is null, and RecyclerView rebinds the
     * whole holder.
     */
    private val adapter = AsyncListDifferDelegationAdapter<ListItem>(
        AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<ListItem>() {
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem.id == newItem.id
            override fun getChangePayload(oldItem: ListItem, newItem: ListItem): Any? {
                return if (bannersFeature.supportsPayload(oldItem) && bannersFeature.supportsPayload(newItem)) {
                    bannersFeature.getPayload(oldItem, newItem)
                } else {
                    null
                }
            }
        }).build(),
        bannersFeature.notificationBannersDelegate(
            {
                viewModel.onLayoutItemCloseClick(it)
            },
            {
                viewModel.onBannerActionClick(it)
            }
        ),
        bannersFeature.offersCarouselDelegate(
            { innerRecyclersStates },
            {
                viewModel.onBannerActionClick(it)
            },
            { offer ->
                viewModel.onBannerFormalizeClick(offer)
            },
            { offer ->
                viewModel.onBannerCloseClick(offer)
            }
        ),
        bannersFeature.offerBannerDelegate(
            {
                viewModel.onBannerActionClick(it)
            },
            { offer ->
                viewModel.onBannerFormalizeClick(offer)
            },
            { offer ->
                viewModel.onBannerCloseClick(offer)
            }
        ),
        bannersFeature.promoBannerDelegate(
            {
                viewModel.onBannerActionClick(it)
            },
            { offer ->
                viewModel.onBannerButtonClick(offer)
            },
            { offer ->
                viewModel.onBannerFormalizeClick(offer)
            },
            { offer ->
                viewModel.onBannerCloseClick(offer)
            }
        ),
        bannersFeature.promoBannerSmallDelegate(
            {
                viewModel.onBannerActionClick(it)
            },
            { offer ->
                viewModel.onBannerButtonClick(offer)
            },
            { offer ->
                viewModel.onBannerFormalizeClick(offer)
            },
            { offer ->
                viewModel.onBannerCloseClick(offer)
            }
        ),
        transactionsViewFeature.transactionsWidgetDelegate(
            {
                val model = viewModel
                // The transactions of the account of the first product that has one.
                model.getState().products.dataOrNull()?.products?.firstNotNullOfOrNull { it.agreementId }?.let { agreementId ->
                    model.router.navigateTo(model.transactionsViewFeature.transactionsScreen(agreementId))
                }
                // Reported on every title click, even when no product has an agreement id and
                // nothing was opened.
                model.reporter.eventReporter.reportEvent("products_screen.widget_transactions.title.click")
            },
            { transactionId ->
                val model = viewModel
                // A transaction click opens that transaction's info screen by its id and then
                // reports the click.
                model.router.navigateTo(model.transactionsViewFeature.transactionInfoScreen(transactionId))
                model.reporter.eventReporter.reportEvent("products_screen.widget_transactions.click")
            },
        ),
        adapterDelegateViewBinding<DivListItem, ListItem, BankSdkItemDivBinding>(
            { inflater, parent -> BankSdkItemDivBinding.inflate(inflater, parent) },
            on = { item, _, _ -> item is DivListItem && item.div is BannerDiv }
        ) {
            // The handler is set once per view holder, and item is read when the action fires, so
            // it always refers to the item bound at that moment.
            binding.divView.setActionHandler { uri ->
                item.div as BannerDiv
                viewModel.handleDeeplinkUri(uri)
            }
            bind {
                // Every bind replaces the div data, so a recycled holder shows the new item.
                binding.divView.setData(item.data)
            }
        },
        adapterDelegateViewBinding<DivListItem, ListItem, BankSdkItemDivBinding>(
            { inflater, parent -> BankSdkItemDivBinding.inflate(inflater, parent) },
            on = { item, _, _ -> item is DivListItem && item.div is OffersDiv }
        ) {
            // Before the uri reaches handleDeeplinkUri, an offers_list.banner_click event is
            // reported. For example, offer "a" with request "r" and uri x gives {offer_id=a,
            // request_id=r, action=x}. With no request id, the request_id key is left out.
            binding.divView.setActionHandler { uri ->
                val offersDiv = item.div as OffersDiv
                val model = viewModel
                val offersAnalytics = model.offerListReporter
                val offerId = offersDiv.offerId
                val requestId = offersDiv.requestId
                // Capacity 3 fits the most keys this map can get, and LinkedHashMap keeps them in
                // insertion order.
                val params = LinkedHashMap<String, Any>(3)
                params["offer_id"] = offerId
                if (requestId != null) {
                    params["request_id"] = requestId
                }
                params["action"] = uri.toString()
                offersAnalytics.reporter.eventReporter.reportEvent("offers_list.banner_click", params)
                model.handleDeeplinkUri(uri)
            }
            bind {
                binding.divView.setData(item.data)
            }
        },
        adapterDelegateViewBinding<DivListItem, ListItem, BankSdkItemDivBinding>(
            { inflater, parent -> BankSdkItemDivBinding.inflate(inflater, parent) },
            on = { item, _, _ -> item is DivListItem && item.div is WidgetDiv }
        ) {
            // Widget divs send their actions straight to handleDeeplinkUri, with no analytics.
            binding.divView.setActionHandler { uri ->
                item.div as WidgetDiv
                viewModel.handleDeeplinkUri(uri)
            }
            bind {
                binding.divView.setData(item.data)
            }
        },
    )

    /**
     * Inflates without attaching to the container and wires the adapter and spacing decoration
     * each time a view is made. The permission request runs in the fragment's lifecycleScope, so
     * it waits until the fragment is started.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkScreenMainBinding {
        return BankSdkScreenMainBinding.inflate(inflater, container, false).apply {
            recycler.adapter = adapter
            recycler.addItemDecoration(SpacingDecoration(inflater.context, adapter))
            // The request is scheduled only when the push notifications provider reports it is
            // needed.
            if (mainScreenPushNotificationsProvider.isPermissionRequestNeeded()) {
                // Запрашиваем разрешение на уведомления
                lifecycleScope.launchWhenStarted {
                    notificationsPermissionManager.requestPermission(true)
                }
            }
        }
    }

    /**
     * Handles one-off events from the view model; side effects not listed here are ignored.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is UserCardsButtonEvent -> with(binding.toolbarUserCardsButton) {
                render(sideEffect.event)
            }

            ShowAutoTopupTooltip -> {
                // Tooltip anchored to the avatar, preferring the start side and shifted by minus
                // the tooltip horizontal padding. Right after it is shown, the storage records it
                // as shown.
                Tooltip.Builder.create(requireContext()).run {
                    title(Text.Resource(R.string.bank_sdk_card_card_autotopup_enabled))
                    gravity(Tooltip.PreferredGravity.START)
                    offset = -requireContext().getDimenPx(R.dimen.bank_sdk_tooltip_horizontal_padding)
                    build()
                }.show(binding.userAvatar)

                viewModel.commonStorage.markAutoTopupTooltipShown()
            }

            is ShowQrTooltip -> {
                // The QR hint text comes from the side effect. It is shown above the QR icon with
                // a corner radius of 4.
                val tooltipText = sideEffect.text
                val mainBinding = binding
                Tooltip.Builder
                    .create(requireContext())
                    .run {
                        title(tooltipText)
                        cornerRadius = 4
                        position(Tooltip.PreferredPosition.TOP)
                        build()
                    }.show(mainBinding.toolbarIconQr)
            }

            is ShowSnackbar -> with(binding.snackbar) {
                show(sideEffect.message)
            }

            is ShowPrizeHint -> {
                // productIndex is used as a child index in the products layout. A missing child,
                // or one that is not a ProductView, shows nothing.
                val productView = binding.products.getChildAt(sideEffect.productIndex) as? ProductView
                productView?.apply {
                    // Any earlier prize tooltip on this view is dismissed first, so a product view
                    // holds at most one. With no prize description, the old one is still dismissed
                    // and no new one appears.
                    prizeTooltip?.dismiss()
                    prizeDescription?.let { hint ->
                        val tooltip = Tooltip.Builder
                            .create(context)
                            .run {
                                title = hint
                                // Not cancelable, so a tap outside does not close it.
                                cancelable = false
                                position(Tooltip.PreferredPosition.BOTTOM)
                                build()
                            }
                        prizeTooltip = tooltip
                        tooltip.show(this.binding.productPrize)
                    }
                }
            }

            // The startup links of the view model open as the screen's own links.
            is OpenDeeplink -> viewModel.mainScreenDeeplinkResolver.resolve(sideEffect.deeplink)

            is OpenNotificationAction -> viewModel.mainScreenDeeplinkResolver.resolve(sideEffect.action)

            else -> {}
        }
    }

    /**
     * Applies a whole state to the views in a set order: visibility, scroll flags, colours, list
     * items, products sizing, then toolbar icons. lastViewState is updated only at the end.
     */
    override fun render(viewState: MainViewState) {
        with(binding) {
            // Both skeletons show only while loading; the shimmer below starts and stops with
            // them.
            recyclerSkeleton.isVisible = viewState.isLoading
            productsSkeleton.isVisible = viewState.isLoading
            errorView.render(viewState.errorState)
            refreshLayout.isEnabled = viewState.isContentVisible
            products.isVisible = viewState.isContentVisible
            recycler.isVisible = viewState.isContentVisible
            // The app bar is hidden while loading and shown for both content and error.
            mainAppBarLayout.isVisible = !viewState.isLoading
            toolbarIconQr.isVisible = viewState.isQrVisible
            // The card button shows only when its state is non-null, and only then is it rendered.
            toolbarUserCardsButton.isVisible = viewState.userCardsButtonState != null
            viewState.userCardsButtonState?.let {
                toolbarUserCardsButton.render(it)
            }

            if (viewState.isLoading) {
                shimmerSkeleton.start()
            } else {
                shimmerSkeleton.stop()
            }

            // Flags are written only when they differ and the list has items. So after a loading
            // state set 0, content with an empty list keeps 0 and the toolbar stays fixed. The
            // first state with items turns scrolling on.
            if (viewState.isContentVisible) {
                val params = collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
                if (params.scrollFlags != scrollFlags && viewState.items.isNotEmpty()) {
                    params.scrollFlags = scrollFlags
                }
            } else {
                (collapsingToolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            }

            // On a render of a new state with products, the toolbar and the card placeholder fade
            // from the secondary to the primary background over 300 ms. The same state rendered
            // again sets the primary colour directly. This animator is stored and ended in
            // onDestroyView.
            if (viewState.isContentVisible && !products.hasNoProducts()) {
                // Cancelled before either branch, so a running fade cannot overwrite the colour
                // set directly below.
                toolbarAnimator?.cancel()
                toolbarAnimator = null
                // MainViewState supports copy, so it is a data class, and == compares every field.
                if (lastViewState == viewState) {
                    val primaryColor = defaultBackgroundColor.resolveColor(requireContext())
                    mainToolbar.setBackgroundColor(primaryColor)
                    appbarCardMarginPlaceHolder.setBackgroundColor(primaryColor)
                } else {
                    // The receiver is the start colour. animateColor starts the animator itself
                    // and returns it so it can be stored.
                    toolbarAnimator = secondaryBackgroundColor.resolveColor(requireContext()).animateColor(
                        secondaryColor = defaultBackgroundColor.resolveColor(requireContext()),
                        duration = 300L
                    ) { animatedValue ->
                        binding.mainToolbar.setBackgroundColor(animatedValue)
                        binding.appbarCardMarginPlaceHolder.setBackgroundColor(animatedValue)
                    }
                }
                // The gradient over the products is faded to full opacity whenever products are
                // shown.
                animateAlpha(productsGradient, 1f)
            }

            when {
                viewState.isLoading -> {
                    updateStatusBar(StatusBarStyle(secondaryBackgroundColor))
                }

                viewState.isError -> {
                    updateStatusBar(StatusBarStyle(defaultBackgroundColor))
                }

                viewState.isContentVisible && !products.hasNoProducts() -> {
                    if (lastViewState == viewState) {
                        updateStatusBar(StatusBarStyle(defaultBackgroundColor))
                    } else {
                        val targetColor = defaultBackgroundColor.resolveColor(requireContext())
                        animator?.cancel()
                        // The fade starts from the colour the status bar shows now, so it carries
                        // on smoothly from the middle of a fade that was cancelled.
                        animator = currentStatusBarStyle.color.resolveColor(requireContext())
                            .animateColor(
                                secondaryColor = targetColor,
                                duration = 300L
                            ) { animated ->
                                updateStatusBar(StatusBarStyle(ColorModel.Raw(animated)))
                            }
                    }
                }

                else -> {}
            }

            // Assigning items starts the async diff; the list on screen updates when it finishes.
            adapter.items = viewState.items

            // The stub reserves the products block's height inside the app bar. It is 0 with no
            // product views. Otherwise it is the height of the product styles up to the last
            // index, plus top and bottom padding, plus the touch translation. For example, 300 +
            // 16 + 8 + 12 = 336 px. Without a current state only the padding and translation
            // count.
            viewState.productsState?.let { productsState ->
                products.render(productsState)
                productsViewStub.updateLayoutParams {
                    val productsLayout = binding.products
                    height = if (productsLayout.childCount == 0) {
                        0
                    } else {
                        val currentState = productsLayout.currentState
                        val productsHeight = if (currentState != null) {
                            productsLayout.calculateProductsHeight(
                                currentState.productViewStates.map { it.style },
                                currentState.productViewStates.lastIndex
                            ) + productsLayout.topPadding + productsLayout.paddingBottom
                        } else {
                            productsLayout.topPadding + productsLayout.paddingBottom
                        }
                        productsHeight + requireContext().getDimenPx(R.dimen.bank_sdk_product_layout_product_translation_y_on_touch)
                    }
                }
            }

            // Bank logo visibility comes straight from the state.
            bankLogo.isVisible = viewState.isBankLogoVisible
            val avatar = viewState.avatar
            // The avatar is visible for every state except Hidden.
            userAvatar.isVisible = avatar != AvatarState.Hidden
            when (avatar) {
                AvatarState.Placeholder -> {
                    // mutate gives this view its own drawable instance, so changing its alpha does
                    // not change other views that share the drawable. A placeholder shows both
                    // layers fully opaque (255).
                    userAvatar.background.mutate().alpha = 255
                    userAvatar.foreground.mutate().alpha = 255
                }

                is AvatarState.Image -> {
                    // For a loaded image both layers go fully transparent (0) so the image shows
                    // through.
                    userAvatar.background.mutate().alpha = 0
                    userAvatar.foreground.mutate().alpha = 0
                    loadImage(avatar.image, userAvatar)
                }

                AvatarState.Hidden -> {}
            }

            // Visibility, icon and content description of the support button all come from its
            // state. A null icon leaves the previous image, and a null description clears it.
            with(viewState.supportButton) {
                toolbarIconSupport.isVisible = isVisible
                icon?.let { loadImage(it, toolbarIconSupport) }
                toolbarIconSupport.contentDescription = contentDescription?.toCharSequence(binding.root.context)
            }
        }
        // Written last, so every comparison above in this call still saw the previous state.
        lastViewState = viewState
    }

    /**
     * Nothing runs when the screen is shown.
     */
    override fun onScreenShown() {}

    /**
     * The saved carousel states are restored before any view is created. A first start gets an
     * empty Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        innerRecyclersStates = savedInstanceState?.getBundle(INNER_RECYCLERS_STATES_BUNDLE_KEY) ?: Bundle()
    }

    /**
     * The Bundle is put into outState before the base class saves its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(INNER_RECYCLERS_STATES_BUNDLE_KEY, innerRecyclersStates)
        super.onSaveInstanceState(outState)
    }

    /**
     * Data loads on every view creation except during a configuration change. The call comes
     * before super.onViewCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val isChangingConfigurations = requireActivity().isChangingConfigurations
        if (!isChangingConfigurations) {
            viewModel.loadData()
        }
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // Retry on the error view and pull-to-refresh both reload data through the same call.
            errorView.setPrimaryButtonOnClickListener {
                viewModel.loadData()
            }
            refreshLayout.setOnRefreshListener {
                viewModel.loadData()
            }
            // Pull-to-refresh can start only when the recycler cannot scroll further up, that is,
            // when it is at its top.
            refreshLayout.setOnChildScrollUpCallback { _, _ ->
                binding.recycler.canScrollVertically(-1)
            }
            // Progress is divided by 100, so it runs from 0 to 100. During a pull, the product
            // views fan out and the recycler moves down with them.
            refreshLayout.setPullDownProgressListener(object : CustomSwipeRefreshLayout.PullDownProgressListener {
                override fun onPullDownFinished() {
                    // On release, every product and the recycler slide back to 0 over 150 ms.
                    binding.products.children.forEach {
                        it.animate().translationY(0f).setDuration(150L)
                    }
                    binding.recycler.animate().translationY(0f).setDuration(150L)
                }

                override fun onPullDownProgress(progress: Int) {
                    val productsLayout = binding.products
                    productsLayout.children.forEachIndexed { index, productView ->
                        if (index != 0) {
                            // The first product stays put; product i moves i times the per-product
                            // step. For example, a step of 10, index 2 and progress 50 give 10 × 2
                            // × 50 / 100 = 10 px.
                            productView.translationY = productsLayout.productTranslationYOnPullDown * index * progress / 100f
                        }
                    }
                    binding.recycler.translationY =
                        binding.products.getLastProductMaxTranslation() * progress / 100f
                }
            })
            // Animates without a flag, so the bar is expanded or collapsed as it was recorded.
            mainAppBarLayout.setExpanded(appBarExpandedState == DEFAULT_OFFSET)
            // Colours are resolved once here and handed to the offset listener, which blends them
            // as the app bar scrolls.
            val secondaryColor = secondaryBackgroundColor.resolveColor(requireContext())
            val primaryColor = defaultBackgroundColor.resolveColor(requireContext())
            val fillColor = ThemeUtils.resolveColor(requireContext(), R.attr.bankColor_fill_default_100)
            val transparentColor = ThemeUtils.resolveColor(requireContext(), R.attr.bankColor_fill_default_0)

            val backgroundTint = ColorModel.Raw(fillColor)
            // One background provider is shared by the card button and the offset listener.
            val colorsProvider = UserCardsButtonBackgroundProvider(backgroundTint)

            toolbarUserCardsButton.setBackgroundProvider(colorsProvider)
            mainAppBarLayout.addOnOffsetChangedListener(
                AppBarOffsetListener(
                    this@MainFragment,
                    secondaryColor,
                    primaryColor,
                    transparentColor,
                    fillColor,
                    colorsProvider
                )
            )
            // The avatar click is reported first and then opens the profile screen.
            userAvatar.setOnClickListener {
                val model = viewModel
                model.reporter.eventReporter.reportEvent("products_screen.menu.click")
                model.router.navigateTo(model.profileScreenProvider.getScreen())
            }
            // The same click scale animator is loaded separately for the avatar, support and QR
            // icons.
            userAvatar.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                context, R.animator.bank_sdk_click_scale_animator
            )
            toolbarIconSupport.setOnClickListener {
                viewModel.onSupportClick()
            }
            toolbarIconSupport.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                context, R.animator.bank_sdk_click_scale_animator
            )
            toolbarIconQr.setOnClickListener {
                viewModel.onQrClick()
            }
            toolbarIconQr.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                context, R.animator.bank_sdk_click_scale_animator
            )
            // The action is resolved even when it is null, but the click is reported only when
            // there is an action, together with the product's display type name.
            products.onProductClickListener = { productState ->
                val model = viewModel
                model.mainScreenDeeplinkResolver.resolve(productState.action)
                val action = productState.action
                if (action != null) {
                    model.reporter.eventReporter.reportEvent(
                        "products_screen.product.click", mapOf("action" to action, "product" to productState.displayTypeName)
                    )
                }
            }
            // Unlike the product click, this event is always reported; the action key is present
            // only when there is an action.
            products.onActionButtonClickListener = { action ->
                val model = viewModel
                model.mainScreenDeeplinkResolver.resolve(action)
                val params = LinkedHashMap<String, Any>(1)
                if (action != null) {
                    params["action"] = action
                }
                model.reporter.eventReporter.reportEvent("products_screen.product.button_action", params)
            }
            // The flag marks this notification as belonging to a product, not to the screen.
            products.onNotificationClickListener = { _, notification ->
                viewModel.onNotificationAction(notification, isForProduct = true)
            }
            // false and the product's agreement id are passed with the router to the card
            // interactor.
            products.onBankCardClickListener = {
                val model = viewModel
                // The card of the product's account opens.
                model.bankCardClickInteractor.openCardScreen(model.router, false, it.agreementId)
            }
            products.onPrizeClickListener = { prize ->
                val model = viewModel
                // The prize bar carries no link of its own: the click is reported.
                model.reporter.eventReporter.reportEvent(
                    "prizes.click",
                    mapOf("from" to AppAnalyticsReporter.PrizesActionFrom.MAIN_SCREEN.originalValue, "description" to prize.description.orEmpty())
                )
            }
            // Runs after the products are drawn. The loop index is sent as is and becomes the
            // child index that ShowPrizeHint looks up. A hint id is marked right after its side
            // effect is posted, so the same hint is never queued twice.
            products.onProductsRenderedListener = {
                val model = viewModel
                model.getState().products.dataOrNull()?.products?.forEachIndexed { index, product ->
                    product.prizes?.forEach { prize ->
                        val hint = prize?.hint
                        // Подсказка показывается один раз
                        if (hint != null && !model.commonStorage.isPrizeHintShown(hint.id)) {
                            model.showSideEffect(ShowPrizeHint(index))
                            model.commonStorage.markPrizeHintShown(hint.id)
                        }
                    }
                }
            }
            // viewModel is read once here, and the card button listener uses this captured
            // reference.
            val model = viewModel
            toolbarUserCardsButton.setOnClickListener {
                model.onUserCardsButtonClicked()
            }
            // Every scroll event, even a small one, asks the view model to track the offer banners
            // now on screen.
            recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    viewModel.trackVisibleOfferBanners(recyclerView, adapter.items)
                }
            })
        }
    }

    /**
     * Each resume clears the logo url model in the state. It also tracks visible offers without
     * waiting for a scroll.
     */
    override fun onResume() {
        super.onResume()
        viewModel.setState(viewModel.getState().copy(mainLogoUrlModel = null))
        viewModel.trackVisibleOfferBanners(binding.recycler, adapter.items)
    }

    /**
     * Animates from the receiver colour to secondaryColor using the shared ARGB evaluator. It
     * starts at once and returns the animator so the caller can cancel or end it.
     */
    private fun Int.animateColor(
        secondaryColor: Int,
        duration: Long,
        onUpdate: (Int) -> Unit
    ): ValueAnimator =
        ValueAnimator.ofObject(argbEvaluator, this, secondaryColor).apply {
            this.duration = duration
            addUpdateListener {
                onUpdate(it.animatedValue as Int)
            }
            start()
        }

    /**
     * Also runs when the app goes to the background, so offers count as hidden then too.
     */
    override fun onStop() {
        super.onStop()
        val offersAnalytics = viewModel.offerListReporter
        // Every offer on screen is reported hidden when the screen stops. The map is cleared after the
        // loop, so no entry is reported twice and the map is not changed while it is being
        // iterated.
        for (entry in offersAnalytics.shownOffers.entries) {
            offersAnalytics.reportHidden(entry.key)
        }
        offersAnalytics.shownOffers.clear()
    }

    /**
     * Both animators are ended, not cancelled, so they finish at their target colours while the
     * binding still exists. The adapter is then detached, before the base class tears down the
     * view.
     */
    override fun onDestroyView() {
        animator?.end()
        animator = null
        toolbarAnimator?.end()
        toolbarAnimator = null
        binding.recycler.adapter = null
        super.onDestroyView()
    }

    /**
     * Sets only a bottom offset, based on the next item, so the last item gets none. Two items
     * with non-empty group ids are spaced by whether their groups match. Otherwise they are spaced
     * by whether they are the same class. For example, groups "a" and "a" get sameGroupMargin,
     * while "a" and "" fall back to comparing classes.
     */
    class SpacingDecoration(
        context: Context,
        private val adapter: AsyncListDifferDelegationAdapter<ListItem>,
    ) : RecyclerView.ItemDecoration() {
        private val sameGroupMargin = context.getDimenPx(R.dimen.bank_sdk_main_one_group_margin)
        private val differentGroupsMargin = context.getDimenPx(R.dimen.bank_sdk_main_different_groups_margin)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // NO_POSITION comes back for views whose adapter position is not known, such as views
            // being removed; they get no offset.
            val position = parent.getChildAdapterPosition(view)
            if (position != RecyclerView.NO_POSITION) {
                adapter.items?.let { list ->
                    list.getOrNull(position + 1)?.let { nextItem ->
                        val currentItem = adapter.items[position]
                        // Both group ids must be non-empty for the group comparison. An empty id
                        // on either item falls back to comparing classes.
                        val margin = if (nextItem.groupId.run { isNotEmpty() && currentItem.groupId.isNotEmpty() }) {
                            if (nextItem.groupId == currentItem.groupId) sameGroupMargin else differentGroupsMargin
                        } else {
                            if (nextItem.javaClass == currentItem.javaClass) sameGroupMargin else differentGroupsMargin
                        }
                        outRect.bottom = margin
                    }
                }
            }
        }
    }

    /**
     * DEFAULT_OFFSET is the appBarExpandedState value that keeps the app bar expanded.
     */
    companion object {
        const val DEFAULT_OFFSET = 0
        /**
         * Bundle key for the nested carousel scroll states in saved instance state.
         */
        private const val INNER_RECYCLERS_STATES_BUNDLE_KEY = "inner_recyclers_states_bundle"
    }
}
