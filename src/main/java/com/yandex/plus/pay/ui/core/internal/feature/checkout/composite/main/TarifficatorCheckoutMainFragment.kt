/*
 * Renders the main checkout screen from a view model's state stream and passes back presses and
 * purchase-button taps to that view model. On view creation it seeds the pay-logo fields of the
 * mutable state, shifts two guidelines by the system insets, and builds the card adapter and
 * toolbar controller. It then collects the state flow only while the view lifecycle is at least
 * started. Each emitted state rebinds the title, agreements, legals, payment texts, the button,
 * and either one card view or the card list. Toolbar state is collected on its own and rendered by
 * the toolbar controller.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.recyclerview.widget.RecyclerView
import android.text.method.LinkMovementMethod
import binding.withId
import fragments.BaseTarifficatorFragment
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.viewScope
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutScreen
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.utils.checkoutViewModels
import com.yandex.plus.pay.ui.core.internal.utils.toLegalsSpannable
import com.yandex.plus.pay.ui.core.internal.views.PaySdkCompoundDrawableTextView
import decoration.TopMarginItemDecoration
import legals.LegalText
import ru.yandex.mobile.gasstations.R
import textutils.setTextOrHideIfNull
import com.yandex.plus.ui.core.theme.isDarkTheme
import viewmodels.FamilyToolbarViewModel
import viewutils.dimenPixelSize
import viewutils.onClick
import viewutils.resolveColorAttr
import viewutils.resolveResourceAttr
import insets.applySystemInsets

/**
 * View fields are resolved by id through withId delegates. The payment, agreements and legals
 * cards are typed nullable and updated only with safe calls, so binding still works when they are
 * absent from the layout.
 */
internal class TarifficatorCheckoutMainFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_checkout) {

    private val toolbarViewModel by checkoutViewModels { dependencies -> FamilyToolbarViewModel(dependencies.toolbarStateHolder.value) }

    /**
     * The main screen model comes from the fragment arguments via the companion screen(), so
     * creating this view model throws if the arguments lack it.
     */
    private val viewModel by checkoutViewModels { dependencies ->
        with(dependencies) {
            TarifficatorCheckoutMainViewModel(
                strings = strings.value,
                coordinator = checkoutCoordinator.value,
                analytics = analytics.value,
                logger = logger(),
                trace = traceRecorder(),
                mainScreen = screen<TarifficatorCheckoutScreen.Main>(),
                localeProvider = localeProvider.value,
            )
        }
    }
    private val guidelineTop: Guideline by withId(R.id.pay_sdk_checkout_guideline_top)
    private val guidelineBottom: Guideline by withId(R.id.pay_sdk_checkout_guideline_bottom)
    private val toolbar: PlusPayToolbar by withId(R.id.pay_sdk_checkout_tarifficator_toolbar)

    private val titleText: TextView by withId(R.id.pay_sdk_checkout_tarifficator_title)
    private val cardsRecycler: RecyclerView by withId(R.id.pay_sdk_checkout_tarifficator_cards_recycler)
    private val singleCard: CardView by withId(R.id.pay_sdk_checkout_tarifficator_single_card)
    private val cardLogoImage: ImageView by withId(R.id.pay_sdk_checkout_tarifficator_card_logo_image)
    private val cardTitleText: TextView by withId(R.id.pay_sdk_checkout_tarifficator_card_title)
    private val cardSubtitleText: TextView by withId(R.id.pay_sdk_checkout_tarifficator_card_subtitle)
    private val cardText: TextView by withId(R.id.pay_sdk_checkout_tarifficator_card_text)
    private val paymentsCard: CardView? by withId(R.id.pay_methods_card)
    private val paymentsText: TextView by withId(R.id.pay_methods_text)
    private val agreementsCard: CardView? by withId(R.id.agreements_card)
    private val agreementsCheckBox: CheckBox by withId(R.id.pay_sdk_checkout_tarifficator_agreements_checkbox)
    private val agreementsText: TextView by withId(R.id.pay_sdk_checkout_tarifficator_agreements_text)
    private val legalsCard: CardView? by withId(R.id.legals_card)
    private val legalsText: TextView by withId(R.id.legals_text)
    private val buttonTopText: TextView by withId(R.id.pay_sdk_checkout_tarifficator_button_top_text)
    private val button: Button by withId(R.id.pay_sdk_checkout_tarifficator_button)
    private val paymentViaTextView: PaySdkCompoundDrawableTextView by withId(R.id.paymentViaCardView)

    /**
     * Re-reads sdkConfig on every access instead of caching it in a field.
     */
    private val themeProvider
        get() = dependencies.sdkConfig.value

    /** @suppress */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The current state is copied and written back before collection starts, so the first
        // collected state already has the pay-logo fields. The logo is visible only when
        // isRubCurrency returns true. A locale language of "ru" selects the Russian logo attribute
        // and every other language selects the English one. The value stored is a theme attribute,
        // which is resolved at bind time.
        val currentState = viewModel.mutableState.value
        viewModel.mutableState.value = currentState.copy(
            isPayLogoVisible = viewModel.isRubCurrency(),
            payLogoDrawableRes = if (viewModel.localeProvider.getLocale().language == "ru") {
                R.attr.pay_sdk_pay_logo_ru
            } else {
                R.attr.pay_sdk_pay_logo_en
            },
        )

        // The layout's original guide margins are captured once, so each inset pass adds to the
        // base value instead of to the previous result. For example, a guideBegin of 16px with a
        // top inset of 24px gives 40px, and a repeated pass still gives 40px.
        val guidelineTopStartMargin = (guidelineTop.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val guidelineBottomEndMargin = (guidelineBottom.layoutParams as ConstraintLayout.LayoutParams).guideEnd

        guidelineTop.applySystemInsets(
            onApply = { insets -> guidelineTop.setGuidelineBegin(guidelineTopStartMargin + insets.top) },
            consume = { true },
        )
        guidelineBottom.applySystemInsets(
            onApply = { insets -> guidelineBottom.setGuidelineEnd(guidelineBottomEndMargin + insets.bottom) },
            consume = { true },
        )

        // One adapter is created per view. Its item list is replaced in place by the state
        // collector.
        val adapter = CheckoutCardAdapter(
            theme = themeProvider.theme.value,
            imageLoader = themeProvider.imageLoader,
        )

        // Toolbar back presses are routed to viewModel.onBackClicked.
        val toolbarViewController = PlusPayToolbarController(
            toolbar,
            dependencies.checkoutEventsLogger.value,
            themeProvider.imageLoader,
            viewModel::onBackClicked,
        )

        with(cardsRecycler) {
            this.adapter = adapter
            addItemDecoration(TopMarginItemDecoration(cardsRecycler.dimenPixelSize(R.dimen.pay_sdk_checkout_small_card_top_margin)))
        }

        // A LinkMovementMethod is required for the clickable spans built by applyCheckoutLegals to
        // react to taps.
        agreementsText.movementMethod = LinkMovementMethod.getInstance()
        legalsText.movementMethod = LinkMovementMethod.getInstance()

        button.onClick { viewModel.onCheckoutButtonClicked() }

        viewModel.state
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(viewScope) { state ->
                titleText.text = state.title

                val agreements = state.agreements
                agreementsCard?.isVisible = agreements != null
                agreementsText.isVisible = agreements != null
                agreementsCheckBox.isVisible = agreements != null
                // Visibility follows only whether agreements are null. When agreements exist but
                // their text is blank, the views are shown and the earlier text and checkbox value
                // are left unchanged.
                if (agreements != null && !agreements.text.text.isBlank()) {
                    agreementsText.applyCheckoutLegals(
                        legalText = agreements.text,
                    )
                    agreementsCheckBox.isChecked = agreements.checked
                }

                val legals = state.legals
                legalsCard?.isVisible = legals != null
                legalsText.isVisible = legals != null
                // The same rule applies to legals: a non-null but blank text shows the views
                // without replacing their previous content.
                if (legals != null && !legals.text.isBlank()) {
                    legalsText.applyCheckoutLegals(
                        legalText = legals,
                    )
                }

                val nextPaymentText = state.nextPaymentText
                // The payments card and text are shown only for non-blank text. Both null and
                // blank text hide them.
                if (nextPaymentText != null && !nextPaymentText.isBlank()) {
                    paymentsCard?.isVisible = true
                    paymentsText.isVisible = true
                    paymentsText.text = nextPaymentText
                } else {
                    paymentsCard?.isVisible = false
                    paymentsText.isVisible = false
                }

                buttonTopText.setTextOrHideIfNull(state.firstPaymentText)
                button.text = state.buttonText

                // Exactly one card uses the dedicated card view, so single() cannot fail here.
                // Zero cards or two or more go to the recycler, which means an empty list shows an
                // empty recycler.
                if (state.cards.count() == 1) {
                    val card = state.cards.single()
                    cardsRecycler.isVisible = false
                    singleCard.isVisible = true
                    val cardTheme = themeProvider.theme.value

                    // The logo reference is chosen by whether the configured theme is dark in this
                    // context. If the chosen reference is null, the drawable from the checkout
                    // events logger is used instead.
                    val drawableReference = if (cardTheme.isDarkTheme(requireContext())) {
                        card.image.dark
                    } else {
                        card.image.light
                    }
                    if (drawableReference != null) {
                        themeProvider.imageLoader.load(drawableReference)
                            .into(cardLogoImage)
                    } else {
                        dependencies.checkoutEventsLogger.value
                            .getLogoDrawable(requireContext())
                            .let(cardLogoImage::setImageDrawable)
                    }

                    cardTitleText.text = card.title
                    cardSubtitleText.text = card.subtitle
                    cardText.text = card.description
                } else {
                    singleCard.isVisible = false
                    cardsRecycler.isVisible = true
                    // The whole list is replaced and notifyDataSetChanged is called, so every
                    // emission rebinds every row.
                    adapter.items.clear()
                    adapter.items.addAll(state.cards)
                    adapter.notifyDataSetChanged()
                }

                // Resolves the attribute stored in the state to a drawable resource for the
                // current theme.
                paymentViaTextView.setDrawableEnd(requireContext().resolveResourceAttr(state.payLogoDrawableRes))
                paymentViaTextView.isVisible = state.isPayLogoVisible
            }

        toolbarViewModel.toolbarState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(viewScope, toolbarViewController::render)
    }

    /**
     * Converts a legal text into a spannable with the themed highlight colour. Tapped links are
     * opened through userSession.launchUrl.
     */
    private fun TextView.applyCheckoutLegals(
        legalText: LegalText,
    ) {
        this.text = legalText.toLegalsSpannable(
            highlightColor = requireContext().resolveColorAttr(R.attr.pay_sdk_highlightTextColor),
            onLinkClick = dependencies.userSession.value::launchUrl,
        )
    }

    companion object {

        // Reads the screen passed in the fragment arguments
        inline fun <reified T : Parcelable> Fragment.screen(): T {
            // Reads the Parcelable stored under "ARGS_KEY". checkNotNull throws
            // IllegalStateException with "Arguments not found" when there are no arguments or
            // nothing is stored under that key.
            val screen = arguments?.let { @Suppress("DEPRECATION") it.getParcelable<T>("ARGS_KEY") }
            return checkNotNull(screen) { "Arguments not found" }
        }
    }
}
