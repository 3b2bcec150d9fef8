/*
 * Shows a screen with a toolbar, a title, a subtitle, a row of overlapping logos and link and skip
 * buttons, all driven by a view model built from a LinkPartnerAccount state read from the fragment
 * arguments. When the view is created it offsets two guidelines by the system insets, sends button
 * clicks to the view model, and sets up a toolbar controller, a logo adapter and a button style
 * controller. Toolbar state and UI state come as two flows that are collected only while the view
 * lifecycle is active; each emission re-renders that part of the screen. Each start of the
 * fragment is reported to the view model.
 */
package com.yandex.plus.pay.ui.internal.feature.linkaccount

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.recyclerview.widget.RecyclerView
import fragments.BaseTarifficatorFragment
import viewbinding.ViewBindingProperty
import bundle.getParcelableCompat
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import drawables.PayToolbarRouter
import insets.applyInsets
import linkaccount.LinkAccountsButtonViewController
import linkaccount.LinkPartnerAccountViewModel
import success.SuccessLogosAdapter
import mapper.LinkPartnerAccountStateMapper
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import uiconfig.UrlLauncher
import viewmodels.FamilyToolbarViewModel
import viewmodel.ViewModelFactoryAdapter
import viewutils.dimenPixelSize
import viewext.setDebounceOnClickListener

/**
 * Callers must put a TarifficatorSuccessState.LinkPartnerAccount under
 * KEY_LINK_PARTNER_ACCOUNT_STATE in the arguments, or building the view model fails.
 */
internal class LinkPartnerAccountFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_link_partner_account) {

    /**
     * Supplies the coordinator handed to the view model and the image loader and theme used by the
     * toolbar, logos and link button.
     */
    private val component by sharedScreensComponent()

    /**
     * The factory runs only when no instance exists yet in this fragment's ViewModel store, so a
     * recreated fragment reuses the existing toolbar view model.
     */
    private val toolbarViewModel by viewModels<FamilyToolbarViewModel> {
        ViewModelFactoryAdapter { FamilyToolbarViewModel(requireScope().get()) }
    }

    private val viewModel by viewModels<LinkPartnerAccountViewModel> {
        ViewModelFactoryAdapter {
            // The non-null assertion turns a missing or mistyped argument into a
            // NullPointerException on first access to viewModel, which happens in onViewCreated.
            requireArguments().getParcelableCompat(
                KEY_LINK_PARTNER_ACCOUNT_STATE,
                TarifficatorSuccessState.LinkPartnerAccount::class.java
            )!!
                .let {
                    LinkPartnerAccountViewModel(
                        it,
                        LinkPartnerAccountStateMapper(),
                        component.coordinator(),
                        requireScope().get<UrlLauncher>(),
                    )
                }
        }
    }

    /**
     * Each view property is looked up through requireView on access, so reading it before
     * onViewCreated or after the view is destroyed throws; a view of the wrong type is rethrown as
     * a RuntimeException naming the property.
     */
    private val guidelineTop: Guideline by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.guideline_top) as Guideline
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val guidelineBottom: Guideline by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.guideline_bottom) as Guideline
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val toolbar: PlusPayToolbar by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.toolbar) as PlusPayToolbar
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val logosRecyclerView: RecyclerView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.logos_recycler_view) as RecyclerView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val screenTitleTextView: TextView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.screen_title) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val screenSubtitleTextView: TextView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.screen_subtitle) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val linkAccountsButton: Button by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.link_accounts_button) as Button
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val skipButton: Button by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { property ->
        try {
            requireView().findViewById<View>(R.id.skip_button) as Button
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    /**
     * Inflates the same layout passed to the base constructor; attachToRoot is false because the
     * fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.pay_sdk_fragment_link_partner_account, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout offsets are captured once, before any insets arrive, so every insets pass
        // adds to the original value instead of piling up: a guideBegin of 16px with a top inset
        // of 24px gives 40px, and a repeated pass still gives 40px.
        val startGridLine = (guidelineTop.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val topGridLine = (guidelineBottom.layoutParams as ConstraintLayout.LayoutParams).guideEnd

        // Shifts the guidelines by the system insets on top of their layout offsets.
        guidelineTop.applyInsets({ insets -> guidelineTop.setGuidelineBegin(startGridLine + insets.top) }) { top() }
        guidelineBottom.applyInsets({ insets -> guidelineBottom.setGuidelineEnd(topGridLine + insets.bottom) }) { bottom() }

        // Debounced listeners keep rapid repeated taps from reaching the view model more than
        // once.
        skipButton.setDebounceOnClickListener { viewModel.onSkipClicked() }
        linkAccountsButton.setDebounceOnClickListener { viewModel.onLinkAccountClicked() }

        // The close button is bound to viewModel::onCloseButtonClicked, which resolves the view
        // model here, at setup time.
        val toolbarViewController = PlusPayToolbarController(
            toolbar,
            requireScope().get<PayToolbarRouter>(),
            component.imageDependencies().imageLoader,
            viewModel::onCloseButtonClicked
        )

        // Pulls neighbouring logos together by the dimension pay_sdk_success_logo_overlapping so
        // that they overlap.
        val logosRecyclerViewItemDecoration = SuccessLogosAdapter.OverlapDecoration(
            requireView().dimenPixelSize(R.dimen.pay_sdk_success_logo_overlapping)
        )

        // The last argument is the root view's background colour, or null when that background is
        // not a plain ColorDrawable.
        val logosAdapter = SuccessLogosAdapter(
            component.imageDependencies().imageLoader,
            component.imageDependencies().theme,
            (requireView().background as? ColorDrawable)?.color
        )

        val linkAccountsButtonViewController = LinkAccountsButtonViewController(
            linkAccountsButton,
            component.imageDependencies().theme,
        )

        logosRecyclerView.apply {
            adapter = logosAdapter
            addItemDecoration(logosRecyclerViewItemDecoration)
            // Reverses the drawing order so that earlier items are drawn last and sit on top of
            // the overlap: with 3 children, iteration 0 draws child 2 and iteration 2 draws child
            // 0.
            setChildDrawingOrderCallback { childCount, iteration -> childCount - iteration - 1 }
        }

        // flowWithLifecycle collects only while the view is at least STARTED, cancels collection
        // below that state, and restarts it on return, so rendering never touches a stopped view.
        toolbarViewModel.toolbarState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this), toolbarViewController::render)

        // Each emission rewrites every bound field, so the view always mirrors the latest state
        // and keeps nothing from earlier emissions.
        viewModel.uiState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { ui ->

                screenTitleTextView.text = ui.title
                screenSubtitleTextView.text = ui.subtitle
                skipButton.text = ui.skipButtonStyle.text

                // Replaces the whole logo list with the one from this state.
                logosAdapter.setItems(ui.logos)

                linkAccountsButtonViewController.applyStyle(ui.linkAccountsButtonStyle)
            }
    }

    /**
     * Runs on every start, including each return from the background, so the view model may be
     * told more than once during the fragment's life.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onFragmentStarted()
    }

    companion object {
        /**
         * Argument key under which the LinkPartnerAccount state must be stored for this fragment.
         */
        const val KEY_LINK_PARTNER_ACCOUNT_STATE = "KEY_LINK_PARTNER_ACCOUNT_STATE"
    }
}
