/*
 * Shows an upsale offer screen and turns each UI state from its view model into the bound views.
 * The view model is built from services of a shared DI component plus an UpsaleSuggestion
 * parcelable read from the fragment arguments. Accept and reject taps are forwarded to the view
 * model without data. States are collected only while the view lifecycle is at least started, and
 * collectLatest abandons a render in progress when a newer state arrives. Heading images are
 * loaded through the component's image loader, and legal links are opened through the UrlLauncher
 * from the scope.
 */
package com.yandex.plus.pay.ui.internal.feature.upsale

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import fragments.BaseTarifficatorFragment
import bundle.getParcelableCompat
import com.google.android.material.card.MaterialCardView
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import uiconfig.UrlLauncher
import scopes.requireScope
import com.yandex.plus.pay.ui.core.internal.utils.toLegalsSpannable
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import insets.applyInsets
import kotlinx.coroutines.flow.collectLatest
import android.text.method.LinkMovementMethod
import ru.yandex.mobile.gasstations.R
import binding.withId
import themes.resolveColorAttr
import viewext.setDebounceOnClickListener
import viewext.setupOrHide
import viewmodel.ViewModelFactoryAdapter

internal class TarifficatorUpsaleFragment : BaseTarifficatorFragment(
    R.layout.pay_sdk_fragment_tarifficator_payment_upsale
) {

    private val component by sharedScreensComponent()

    /**
     * The factory runs lazily on first access of viewModel and stores the result in this
     * fragment's own viewModelStore, so the instance is kept per fragment.
     */
    private val viewModel by createViewModelLazy(
        TarifficatorUpsaleViewModel::class,
        storeProducer = { viewModelStore },
        factoryProducer = {
            ViewModelFactoryAdapter {
                val paymentTrace = component.paymentTrace()
                val paymentCoordinator = component.paymentCoordinator()
                val analytics = component.upsaleAnalytics()
                val upsaleAnalytics = component.tarifficatorUpsaleAnalytics()
                val logger = component.provideLogger()
                // The arguments must hold the suggestion under "UPSALE_ARGS_KEY"; a missing bundle
                // or key throws IllegalStateException while the view model is being created.
                val upsale = arguments?.getParcelableCompat(
                    "UPSALE_ARGS_KEY",
                    TarifficatorSuccessState.UpsaleSuggestion::class.java
                ) ?: error("Arguments not found")
                TarifficatorUpsaleViewModel(
                    paymentTrace,
                    paymentCoordinator,
                    analytics,
                    upsaleAnalytics,
                    logger,
                    upsale
                )
            }
        }
    )

    private val headingImageCard by withId<MaterialCardView>(
        R.id.upsale_image_card
    )
    private val headingImageView by withId<ImageView>(
        R.id.upsale_image
    )
    private val title by withId<TextView>(
        R.id.upsale_title
    )
    private val subtitle by withId<TextView>(
        R.id.upsale_subtitle
    )
    private val offerText by withId<TextView>(
        R.id.upsale_offer_text
    )
    private val additionalOfferText by withId<TextView>(
        R.id.upsale_additional_offer_text
    )
    private val legalsText by withId<TextView>(
        R.id.upsale_legals_text
    )
    private val rejectButton by withId<TextView>(
        R.id.upsale_reject_button
    )
    private val acceptButton by withId<TextView>(
        R.id.upsale_accept_button
    )
    private val benefitsRecycler by withId<RecyclerView>(
        R.id.upsale_benefits_recycler
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.applyInsets {
            top()
            bottom()
        }

        // The adapter stays a local value that the collecting coroutine captures, so a recreated
        // view gets a fresh adapter.
        val adapter = TarifficatorUpsaleBenefitsAdapter()
        benefitsRecycler.adapter = adapter

        acceptButton.setDebounceOnClickListener { viewModel.processAccept() }
        rejectButton.setDebounceOnClickListener { viewModel.processReject() }

        // Without LinkMovementMethod, clickable spans in the legal text would not respond to taps.
        legalsText.movementMethod = LinkMovementMethod.getInstance()

        // The coroutine is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // does not touch stale views.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.uiState.collectLatest { state ->
                title.text = state.title
                subtitle.text = state.subtitle
                offerText.text = state.offerText

                // An empty or whitespace-only string hides the view; for example, "  " counts as
                // blank.
                additionalOfferText.setupOrHide(state.additionalOfferText.isNotBlank()) {
                    text = state.additionalOfferText
                }

                acceptButton.text = state.acceptButtonText
                rejectButton.text = state.rejectButtonText

                val imageUrl = state.headingImageUrl
                // A null URL hides the whole card rather than leaving an empty image; otherwise
                // the image loads into the inner ImageView and the card is shown.
                if (imageUrl != null) {
                    component.imageDependencies().imageLoader
                        .load(imageUrl)
                        .into(headingImageView)
                    headingImageCard.isVisible = true
                } else {
                    headingImageCard.isVisible = false
                }

                // Each raw benefit is wrapped in UpsaleBenefit, and a new list is submitted on
                // every state.
                adapter.submitList(state.benefits.map { UpsaleBenefit(it) })

                val legals = state.legalText
                // Legals are shown only when they exist and their text is non-blank. The spannable
                // uses the theme's highlight color, and link taps call launchUrl on the
                // UrlLauncher resolved from requireScope().
                legalsText.setupOrHide(legals != null && legals.text.isNotBlank()) {
                    text = legals?.toLegalsSpannable(
                        context.resolveColorAttr(R.attr.pay_sdk_highlightTextColor),
                        requireScope().get<UrlLauncher>()::launchUrl
                    )
                }
            }
        }
    }

    companion object
}
