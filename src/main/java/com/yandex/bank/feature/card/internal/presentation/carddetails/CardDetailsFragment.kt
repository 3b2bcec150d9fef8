/*
 * Shows the user's bank cards in a horizontally paged carousel. Under it, one of three panels is
 * shown, chosen by the view state's promo: card requisites with card actions, promo points, or an
 * info screen. The fragment only renders state and forwards input. Every click, page change, tab
 * selection and two-factor or screen result goes to the view model, which answers with a new
 * CardDetailsViewState through render or with a one-off effect through handleSideEffect.
 * createBinding wires adapters and listeners for each new view, onResume clears pending loading
 * flags and starts the Mir Pay and Samsung Pay checks, and render configures the host screen
 * before updating the views.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.getSystemService
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cardapi.CardOpenScreenHelper
import cardapi.NfcButtonFactoryProvider
import cardnfc.NfcState
import cardscreen.ButtonState
import cardscreen.CardDetailsViewState
import cardscreen.CardItem
import cardscreen.PromoItem
import cardscreen.PromoState
import com.ekassir.mirpaysdk.client.MirPayClient
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.ext.view.gone
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.settings.api.SettingsAdapterFactory
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ListItemButton
import com.yandex.bank.widgets.common.PageIndicatorPagerCallback
import com.yandex.bank.widgets.common.PageIndicatorView
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.Tooltip
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import databinding.BankSdkItemCardDetailsCardBinding
import databinding.BankSdkItemCardPromoPointBinding
import databinding.BankSdkScreenCardDetailsBinding
import dimens.dpToPx
import dimens.dpToPxFloat
import com.yandex.bank.core.mvp.SideEffect
import kotlin.LazyThreadSafetyMode
import logging.Logger
import mirpay.MirPayConnectionListener
import ru.yandex.mobile.gasstations.R
import screenconfig.ConfigHost
import screenconfig.FragmentConfigProvider
import screenconfig.SecondFactorMode
import transitions.SideEffectHandler

/**
 * Collaborators arrive through the constructor, while the view model comes from createViewModel.
 * As a FragmentConfigProvider, a ConfigHost reads secondFactorMode from it, and as a
 * SideEffectHandler it receives the view model's one-off effects.
 */
internal class CardDetailsFragment(
    private val viewModelFactory: CardDetailsViewModel.Factory,
    private val secondFactorHelper: CardSecondFactorHelper,
    private val cardOpenScreenHelper: CardOpenScreenHelper,
    private val nfcButtonFactoryProvider: NfcButtonFactoryProvider,
    settingsAdapterFactory: SettingsAdapterFactory
) : BaseMvvmFragment<BankSdkScreenCardDetailsBinding, CardDetailsViewState, CardDetailsViewModel>(
    viewModelClass = CardDetailsViewModel::class.java
), FragmentConfigProvider, SideEffectHandler {

    /**
     * A tapped settings row is matched by key against the settings of the card currently selected
     * in the view model state, and only a match reaches the settings click handler. The lambda
     * returns true whether or not a match was found.
     */
    private val settingsAdapter = settingsAdapterFactory.create(
        onItemClick = { item, _ ->
            val entity = viewModel.currentState().selectedCard()?.settings?.firstOrNull { it.key == item.key }
            if (entity != null) {
                viewModel.settingsClickHandler.handle(entity)
            }
            true
        },
        keyProvider = { it.key }
    )

    /**
     * Cards count as the same item when their ids match and as unchanged only when fully equal, so
     * a card whose fields change is rebound in place instead of being removed and reinserted.
     */
    private val cardsDiffCallback = object : DiffUtil.ItemCallback<CardItem>() {
        override fun areItemsTheSame(oldItem: CardItem, newItem: CardItem): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: CardItem, newItem: CardItem): Boolean = oldItem == newItem
    }
    /**
     * Promo points have no id, so identity is full equality: a point whose content changes is
     * diffed as one removal plus one insertion.
     */
    private val promoPointsDiffCallback = object : DiffUtil.ItemCallback<PromoItem>() {
        override fun areItemsTheSame(oldItem: PromoItem, newItem: PromoItem): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: PromoItem, newItem: PromoItem): Boolean = oldItem == newItem
    }
    /**
     * Both adapters are created anew in createBinding for every view and stay null before that,
     * hence the safe calls in render and getSharedElementViews.
     */
    private var cardsAdapter: AsyncListDifferDelegationAdapter<CardItem>? = null
    private var promoPointsAdapter: AsyncListDifferDelegationAdapter<PromoItem>? = null
    private var isLoading = false
    /**
     * Horizontal shift per page position used by the page transformer so neighbour cards move
     * toward the middle. It needs a context, so it is computed lazily on first use and then
     * reused; NONE suffices because only the main thread reads it. Example: on a 1000-pixel-wide
     * screen where 375.dpToPx is 750 and 50.dpToPxFloat is 100, the value is -((1000 - 750) / 2 +
     * 100) = -225.
     */
    private val pagerItemOffset by lazy(mode = LazyThreadSafetyMode.NONE) {
        val screenWidth = requireContext().resources.displayMetrics.widthPixels
        val cardOffset = screenWidth - 375.dpToPx
        val cardOffset2 = cardOffset / 2

        -(cardOffset2 + 50.dpToPxFloat)
    }

    // Views that are shown only while the card requisites are displayed
    private val arrayList = arrayListOf<View>()

    /**
     * Gives the current card's view, keyed by its card id, as the shared element for the
     * transition to the NFC payment screen. Child 0 of the ViewPager2 is its inner RecyclerView,
     * which owns the view holders. Because runCatching is inline, the return inside it leaves the
     * whole method; any failure, such as an index past the end of an empty item list, is logged
     * and an empty map is returned.
     */
    override fun getSharedElementViews(): Map<String, View> {
        runCatching {
            val item = binding.cardsPager.currentItem
            val cardId = cardsAdapter?.items?.get(item)?.id
            if (cardId != null) {
                val itemView = (binding.cardsPager[0] as? RecyclerView)
                    ?.findViewHolderForAdapterPosition(binding.cardsPager.currentItem)
                    ?.itemView
                if (itemView != null) {
                    return mapOf(Pair(cardId, itemView))
                }
            }
        }
            .onFailure {
                Logger.error(
                    "Can't resolve target view in CardDetails -> NfcPayment shared animation",
                    it
                )
            }
        return emptyMap()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each second-factor request uses its own result key, so the three listeners stay
        // independent; freezing passes no cancel action and gets the default no-op.
        handle2faResult(
            request = CardSecondFactorHelper.Request.FREEZING,
            onSuccess = FreezeCardClickHandler(viewModel)
        )
        handle2faResult(
            request = CardSecondFactorHelper.Request.SETTINGS,
            onSuccess = viewModel::onSettingsResult,
            onCancel = viewModel::onSettingsCancelled
        )
        handle2faResult(
            request = CardSecondFactorHelper.Request.REQUISITES,
            onSuccess = viewModel::onRequisitesResult,
            onCancel = viewModel::onRequisitesCancelled
        )

        // These results carry no payload: only their arrival matters, and it is reported to the
        // view model.
        parentFragmentManager.setFragmentResultListener("SAVE_LIMIT_RESULT_KEY", this) { _, _ ->
            viewModel.onLimitSaved()
        }
        parentFragmentManager.setFragmentResultListener("CARD_REISSUE_RESULT_KEY", this) { _, _ ->
            viewModel.onCardReissued()
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; the result of the launched Mir Pay activity is handed to the
     * view model.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        viewModel.mirPayActivityResult(result)
    }

    /**
     * Listens on the parent fragment manager, where sibling screens post their results, and is
     * bound to this fragment's lifecycle. The helper reads the bundle and calls either onSuccess
     * with a string or onCancel.
     */
    fun handle2faResult(
        request: CardSecondFactorHelper.Request,
        onSuccess: (String) -> Unit,
        onCancel: () -> Unit = {}
    ) {
        parentFragmentManager.setFragmentResultListener(request.key, this) { _, resultBundle ->
            secondFactorHelper.parseSecondFactorResult(
                resultBundle,
                onSuccess,
                onCancel
            )
        }
    }

    override fun createViewModel(): CardDetailsViewModel {
        // The view model is built by the injected factory from the arguments this screen was
        // opened with.
        return viewModelFactory.create(requireScreenParams<CardDetailsScreenArguments>())
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): BankSdkScreenCardDetailsBinding {
        // Inflates with the fragment's own layoutInflater and no parent, so the container argument
        // is not used here.
        val view = layoutInflater.inflate(R.layout.bank_sdk_screen_card_details, null, false)
        val binding = BankSdkScreenCardDetailsBinding.bind(view)
        with(binding) {
            // Cleared first because this runs for every new view; otherwise views from an earlier
            // layout would stay in the list and keep receiving visibility changes in render.
            arrayList.clear()
            arrayList.addAll(
                listOf(settingsView, buttonFreezeCard,
                    buttonReissueCard,
                    buttonDeleteCard,
                    buttonAddToMirPaySettings,
                    buttonAddToSamsungPaySettings,
                    textCardRequisites,
                    buttonShowHideRequisites,
                    requisiteCardNumber,
                    requisiteCardExpire,
                    requisiteCardCvv,
                    buttonPinCode,
                    buttonMirPay)
            )
            errorView.setPrimaryButtonOnClickListener {
                viewModel.onRetryClick()
            }

            buttonPinCode.setOnClickListener { viewModel.onPinCodeClick() }
            buttonFreezeCard.setOnClickListener { viewModel.onFreezeCardClick() }
            buttonReissueCard.setOnClickListener { viewModel.onReissueCardClick() }
            buttonDeleteCard.setOnClickListener { viewModel.onDeleteCardClick() }
            buttonAddToSamsungPaySettings.setOnClickListener { viewModel.onAddToSamsungPayClicked() }
            buttonMirPay.setOnClickListener { viewModel.onMirPayClick() }
            buttonPromoPrimary.setOnClickListener { viewModel.onPromoPrimaryButtonClick() }
            buttonPromoSecondary.setOnClickListener { viewModel.onPromoSecondaryButtonClick() }
            buttonAddToMirPaySettings.setOnClickListener { viewModel.onAddToMirPayClicked() }
            buttonNfcSettings.setOnClickListener { viewModel.onNfcSettingsClick() }
            infoScreenView.setSecondaryButtonClickListener { viewModel.onInfoScreenSecondaryButtonClick() }
            settingsView.adapter = settingsAdapter
            buttonShowHideRequisites.setOnClickListener { viewModel.onShowRequisitesClick() }
            requisiteCardNumber.setOnClickListener { viewModel.onCopyCardNumberClick() }
            requisiteCardExpire.setOnClickListener { viewModel.onCopyExpireDateClick() }
            requisiteCardCvv.setOnClickListener { viewModel.onCopyCvvClick() }

            // Each promo point row is rendered straight from its PromoItem; item animations are
            // switched off below so list updates don't animate.
            promoPointsAdapter = AsyncListDifferDelegationAdapter(
                AsyncDifferConfig.Builder(promoPointsDiffCallback).build(),
                adapterDelegateViewBinding<PromoItem, PromoItem, BankSdkItemCardPromoPointBinding>(
                    { itemInflater, parent -> BankSdkItemCardPromoPointBinding.inflate(itemInflater, parent, false) }
                ) {
                    bind { this.binding.root.render(item) }
                }
            )
            promoPointsRecycler.adapter = promoPointsAdapter
            promoPointsRecycler.itemAnimator = null
            // Required for the link spans in the agreement text to respond to taps.
            promoAgreement.movementMethod = LinkMovementMethod.getInstance()

            cardsAdapter = AsyncListDifferDelegationAdapter(
                AsyncDifferConfig.Builder(cardsDiffCallback).build(),
                adapterDelegateViewBinding<CardItem, CardItem, BankSdkItemCardDetailsCardBinding>(
                    { itemInflater, parent -> BankSdkItemCardDetailsCardBinding.inflate(itemInflater, parent, false) }
                ) {
                    bind { this.binding.root.render(item) }
                }
            )
            cardsPager.adapter = cardsAdapter
            // Keeps one page laid out on each side so the shifted neighbour cards are visible
            // beside the current one.
            cardsPager.offscreenPageLimit = 1
            // position is 0 for the current page and -1 or 1 for its neighbours. With the example
            // offset of -225, the right neighbour moves 225 pixels left and the left neighbour 225
            // pixels right.
            cardsPager.setPageTransformer { page, position ->
                page.translationX = position * pagerItemOffset
            }
            // The first callback reports the selected card index to the view model; the second
            // moves the page indicator.
            cardsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    viewModel.onCardSelected(position)
                }
            })
            cardsPager.registerOnPageChangeCallback(PageIndicatorPagerCallback(cardsPagerIndicators))
            promoTabView.onTabSelectedListener = {
                viewModel.onPromoTabSelected(it)
            }

            val nfcButtonFactory = nfcButtonFactoryProvider.getNfcButtonFactory()
            // The factory may be absent, and the nfcButton check keeps a second button from being
            // added when the container already holds one.
            if (nfcButtonFactory != null && buttonYandexNfcPay.nfcButton == null) {
                val nfcButton = nfcButtonFactory.create()
                buttonYandexNfcPay.nfcButton = nfcButton
                buttonYandexNfcPay.addView(nfcButton?.view)
            }

            // The toolbar divider appears once the content is scrolled away from the top and
            // disappears at scrollY 0.
            scrollContent.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    toolbar.setDividerVisible(scrollY > 0)
                }
            )

            toolbar.setRightImageContentDescription(
                getString(R.string.bank_sdk_dashboard_accessibility_dashboard_promo_type)
            )
        }

        return binding
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from an activity this screen started. The
        // general loading flag and the Samsung Pay loading flag are cleared there, so buttons left
        // in progress are reset.
        viewModel.run {
            setLoading(false)

            setState(
                currentState().copy(
                    samsungPay = currentState().samsungPay.copy(isLoading = false)
                )
            )
            refreshMirPay()
            // A Mir Pay client is created only when the app named by the remote_app_id string
            // resource is installed. getApplicationInfo throws NameNotFoundException otherwise,
            // which leaves remoteApp false.
            if (features.isMirPayEnabled()) {
                val mirPayContext = mirPayConnector.context
                var remoteApp = false
                try {
                    mirPayContext.packageManager.getApplicationInfo(mirPayContext.getString(R.string.remote_app_id), 0)
                    remoteApp = true
                } catch (ignored: PackageManager.NameNotFoundException) {
                    // Mir Pay application is not installed
                }

                if (remoteApp) {
                    val context = mirPayConnector.context
                    val stashId = mirPayConnector.deviceStash.read()
                    val listener = MirPayConnectionListener(mirPayConnector)
                    val client = MirPayClient(stashId, context, listener)

                    // Posted to the main looper so the connection starts only after onResume has
                    // returned.
                    Handler(Looper.getMainLooper()).post {
                        listener.connect(context, client)
                    }
                }
            }
            if (features.isSamsungPayEnabled()) {
                initializeSamsungPay()
            }
        }
        // Reapplies the page transformer so the card offsets match the current layout, then asks
        // for window insets to be dispatched again.
        binding.cardsPager.requestTransform()
        binding.root.requestApplyInsets()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until the pager has been laid out, so the shared card view
        // from getSharedElementViews exists when the animation starts.
        postponeEnterTransition()
        binding.cardsPager.post {
            startPostponedEnterTransition()
        }
    }

    override fun render(viewState: CardDetailsViewState) {
        // Second factor is Optional only for content that does not require it; Loading and Error
        // always require it.
        secondFactorMode = if (viewState is CardDetailsViewState.Content) {
            if (viewState.isSecondFactorRequired) SecondFactorMode.Required else SecondFactorMode.Optional
        } else {
            SecondFactorMode.Required
        }

        // The nearest parent fragment or the activity that configures this screen
        var fragment: Fragment? = this
        // Stops at the first fragment in the chain, this one included, that is a ConfigHost. If
        // none is found, the activity is used when it is a ConfigHost; otherwise nothing is
        // configured.
        while (fragment != null && fragment !is ConfigHost) {
            fragment = fragment.parentFragment
        }
        val host = fragment as? ConfigHost ?: activity as? ConfigHost

        // Runs on every render and after secondFactorMode has been updated, so the host reads the
        // new mode.
        host?.configure(this@CardDetailsFragment)

        binding.run {
            // The error view gets a message only in the Error state and null in every other state.
            errorView.render((viewState as? CardDetailsViewState.Error)?.message)

            when (viewState) {
                is CardDetailsViewState.Content -> {
                    toolbar.render(viewState.toolbar)
                    toolbar.setOnRightImageClickListener { viewModel.onToolbarRightImageClick() }

                    layoutContent.isVisible = true
                    shimmerLayout.isVisible = false

                    val cards = viewState.cards
                    cardsPager.isVisible = true
                    // Page indicators appear only with two or more cards.
                    cardsPagerIndicators.isVisible = cards.items.size > 1

                    // The selected page is set in the commit callback, after the async diff has
                    // applied the new list, so the position refers to the new items; false skips
                    // the scroll animation.
                    cardsAdapter?.setItems(cards.items) {
                        cardsPager.setCurrentItem(cards.selectedPosition, false)
                    }

                    cardsPagerIndicators.setState(PageIndicatorView.State(count = cards.items.size))

                    // The three panels are mutually exclusive. All views in arrayList are shown
                    // only for Tab and hidden otherwise. Several of them, such as the delete,
                    // reissue, Mir Pay, pin and wallet buttons, get their own visibility in the
                    // Tab branch below, so that branch must run after this group assignment.
                    promoGroup.visibility = if (viewState.promo is PromoState.Points) View.VISIBLE else View.GONE
                    val visibility = if (viewState.promo is PromoState.Tab) View.VISIBLE else View.GONE
                    arrayList.forEach { it.visibility = visibility }
                    infoScreenView.visibility = if (viewState.promo is PromoState.Info) View.VISIBLE else View.GONE

                    when (val promo = viewState.promo) {
                        is PromoState.Tab -> {
                            requisiteCardNumber.bindState(promo.items.number)
                            requisiteCardExpire.bindState(promo.items.expire)
                            requisiteCardCvv.bindState(promo.items.cvv)
                            promo.image.loadInto(buttonShowHideRequisites)
                            buttonDeleteCard.visibility = if (promo.deletable) View.VISIBLE else View.GONE
                            buttonDeleteCard.setState(promo.freeze)
                            promo.primary?.let { buttonFreezeCard.setState(it) }
                            buttonReissueCard.isVisible = promo.reissue != null
                            promo.reissue?.let { buttonReissueCard.setState(it) }
                            buttonMirPay.visibility = if (promo.mirPay) View.VISIBLE else View.GONE
                            // The pin code button is shown only when promo.pin is empty, and that
                            // same list fills the settings adapter.
                            buttonPinCode.visibility = if (promo.pin.isEmpty()) View.VISIBLE else View.GONE
                            settingsAdapter.items = promo.pin
                            buttonNfcSettings.visibility = if (promo.nfcSettingsVisible) View.VISIBLE else View.GONE

                            // Wallet buttons follow their ButtonState, which can hide them again
                            // after the group made them visible.
                            bindButtonState(buttonAddToMirPaySettings, promo.mirPayState)
                            bindButtonState(buttonAddToSamsungPaySettings, promo.samsungPayState)
                        }
                        is PromoState.Points -> {
                            promoPointsAdapter?.items = promo.points
                            buttonPromoPrimary.visibility = if (promo.primary != null) View.VISIBLE else View.GONE
                            promo.primary?.let { primary -> buttonPromoPrimary.render { primary } }
                            buttonPromoSecondary.visibility = if (promo.secondary != null) View.VISIBLE else View.GONE
                            promo.secondary?.let { secondary -> buttonPromoSecondary.render { secondary } }
                            promoAgreement.visibility = if (promo.agreement != null) View.VISIBLE else View.GONE
                            // Spans are rebuilt only when the view is still empty or the agreement
                            // text has changed, so repeated renders with the same text keep the
                            // existing spans. lastPromoText is updated only for a non-null
                            // agreement; a null agreement clears the view text but keeps the last
                            // value.
                            if (promoAgreement.text.isBlank() || lastPromoText != promo.agreement) {
                                promoAgreement.text = promo.agreement?.toSpanned { link ->
                                    viewModel.onPromoAgreementLinkClick(link)
                                }
                                promo.agreement?.let { lastPromoText = it }
                            }
                            promoTabView.visibility = if (promo.tab != null) View.VISIBLE else View.GONE
                            // Keeps the previous tab state when promo.tab is null.
                            promoTabView.updateState { promo.tab ?: it }
                            buttonNfcSettings.visibility = View.GONE
                        }
                        is PromoState.Info -> {
                            infoScreenView.update(promo.info)
                            buttonNfcSettings.visibility = View.GONE
                        }
                    }

                    val promo = viewState.promo
                    // The NFC pay button is hidden outside Tab. In Tab it is bound and shown for
                    // Available and hidden for Unavailable; any other NfcState leaves it as it
                    // was.
                    if (promo !is PromoState.Tab) {
                        buttonYandexNfcPay.gone()
                    } else {
                        val nfc = promo.nfc
                        if (nfc is NfcState.Available) {
                            buttonYandexNfcPay.bind(nfc.cardInfo)
                            buttonYandexNfcPay.isVisible = true
                        } else if (nfc == NfcState.Unavailable) {
                            buttonYandexNfcPay.gone()
                        }
                    }
                }
                is CardDetailsViewState.Error -> {
                    // In the Error state both the content and the shimmer are hidden, leaving only
                    // the error view rendered above.
                    layoutContent.isVisible = false
                    shimmerLayout.isVisible = false
                }
                // Loading shows the shimmer placeholder in place of the content.
                CardDetailsViewState.Loading -> {
                    layoutContent.isVisible = false
                    shimmerLayout.isVisible = true
                }
            }
        }
    }

    /**
     * Last agreement text turned into spans, compared in render to skip rebuilding them.
     */
    private var lastPromoText = ""

    override fun handleSideEffect(sideEffect: SideEffect) {
        // Effects that are not CardDetailsViewModel effects are ignored.
        val effect = sideEffect as? CardDetailsViewModel.SideEffect ?: return
        when (effect) {
            is CardDetailsViewModel.SideEffect.ShowError -> {
                SnackBar.show(requireActivity(), effect.text)
            }
            is CardDetailsViewModel.SideEffect.Copied -> {
                // The clip label comes from a string resource; nothing is copied when no clipboard
                // service is returned.
                requireContext().getSystemService<ClipboardManager>()
                    ?.setPrimaryClip(ClipData.newPlainText(getString(effect.label), effect.value))
            }
            is CardDetailsViewModel.SideEffect.Tooltip -> {
                // The tooltip points at the icon of the requisite row named by the anchor.
                val anchor = when (effect.anchor) {
                    CardDetailsViewModel.CardDetailsTooltipAnchorView.CARD_NUMBER -> binding.requisiteCardNumber.icon
                    CardDetailsViewModel.CardDetailsTooltipAnchorView.EXPIRE_DATE -> binding.requisiteCardExpire.icon
                    CardDetailsViewModel.CardDetailsTooltipAnchorView.CVV -> binding.requisiteCardCvv.icon
                }

                val builder = Tooltip.Builder.create(requireContext())
                builder.title(Text.Constant(getString(effect.textId)))
                builder.build().show(anchor)
            }
            is CardDetailsViewModel.SideEffect.MirPayError -> {
                // Launched through the result launcher so the outcome goes back to the view model.
                // Any throwable, such as no activity handling the intent, is logged instead of
                // crashing the screen.
                try {
                    activityResultLauncher.launch(effect.intent)
                } catch (exception: Throwable) {
                    viewModel.logError("Error while loading by MirPay intent", exception)
                }
            }
            is CardDetailsViewModel.SideEffect.MirPayUpdate -> {
                // Started directly, so no result comes back to this screen.
                startActivity(effect.intent)
            }
            is CardDetailsViewModel.SideEffect.AddToSamsungPay -> {
                // The primary button runs the effect's action and then closes the sheet; the
                // secondary button only closes it.
                val action = effect.action
                val dialogView = BottomSheetDialogView(requireContext())
                dialogView.binding.primaryButton.setOnClickListener {
                    action.invoke()
                    dialogView.close()
                }
                dialogView.binding.secondaryButton.setOnClickListener {
                    dialogView.close()
                }

                val primaryButton = BankButtonView.State.Model(
                    Text.Resource(R.string.bank_sdk_card_samsung_pay_bottom_sheet_primary_button_text)
                )
                val secondaryButton = BankButtonView.State.Model(
                    Text.Resource(R.string.bank_sdk_card_samsung_pay_bottom_sheet_secondary_button_text)
                )
                val content = BottomSheetDialogView.State.Content(
                    Text.Resource(R.string.bank_sdk_card_samsung_pay_bottom_sheet_title),
                    Text.Resource(R.string.bank_sdk_card_samsung_pay_bottom_sheet_description)
                )

                dialogView.setState(
                    BottomSheetDialogView.State(
                        content,
                        primaryButton,
                        secondaryButton
                    )
                )
                dialogView.show(requireActivity(), null)
            }
            is CardDetailsViewModel.SideEffect.MirPaySetupNotCompleted -> {
                val packageManager = requireActivity().packageManager
                // getLaunchIntentForPackage returns null when that package is not installed or has
                // no launch activity; in that case nothing happens.
                val intent = packageManager.getLaunchIntentForPackage("ru.nspk.mirpay")
                if (intent != null) {
                    requireContext().startActivity(intent)
                }
            }
        }
    }

    /**
     * Loading keeps the button visible but disabled with a progress indicator, blocking repeated
     * taps. Hidden only hides it, leaving its progress and enabled state unchanged.
     */
    fun bindButtonState(view: ListItemButton, state: ButtonState) {
        when (state) {
            ButtonState.Enabled -> {
                view.visibility = View.VISIBLE
                view.hideProgress()
                view.isEnabled = true
            }
            ButtonState.Loading -> {
                view.visibility = View.VISIBLE
                view.showProgress()
                view.isEnabled = false
            }
            ButtonState.Hidden -> {
                view.gone()
            }
        }
    }

    /**
     * Nothing to do after the host has applied this screen's configuration.
     */
    override fun onConfigurationApplied() {}
}
