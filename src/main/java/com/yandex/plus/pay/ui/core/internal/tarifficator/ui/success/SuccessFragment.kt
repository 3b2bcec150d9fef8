package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.success

import analytics.EventsReporter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import androidx.recyclerview.widget.RecyclerView
import backpress.addCallback
import com.google.android.material.button.MaterialButton
import com.yandex.plus.home.common.utils.collectIn
import com.yandex.plus.home.common.utils.viewCoroutineScope
import com.yandex.plus.pay.ui.api.confetti.ConfettiView
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.success.SuccessFlowScreen
import confetti.showConfetti
import di.PayUiDependencies
import extensions.applyInsets
import extensions.viewModelFactory
import kotlin.reflect.KProperty
import recycler.ChildDrawingOrderCallbacks
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import success.BottomInsetsCallback
import success.SuccessLogosAdapter
import success.SuccessViewModel
import success.TopInsetsCallback
import toolbar.ToolbarViewModel
import viewbinding.ViewProperty
import viewmodel.OwnerHolder
import views.dimenPx
import views.setClickListener

internal class SuccessFragment : Fragment(R.layout.pay_sdk_fragment_tarifficator_success) {

    private val eventsReporter: EventsReporter by lazy {
        requireScope().b<EventsReporter>(EventsReporter::class, null, null)
    }
    private val dependencies: PayUiDependencies by lazy {
        requireScope().b<PayUiDependencies>(PayUiDependencies::class, null, null)
    }

    private val toolbarViewModel: ToolbarViewModel by createViewModelLazy(
        ToolbarViewModel::class,
        { viewModelStore },
        {
            val scope = requireScope()
            // The fragment is both the store owner and the saved-state owner, so both view models
            // are scoped to this fragment, not to the activity.
            val owners = OwnerHolder(this, this)
            scope.viewModelFactory(
                com.apollographql.apollo.internal.a_2(
                    ToolbarViewModel::class, null, null, owners.storeOwner, owners.stateRegistryOwner
                )
            )
        }
    )
    private val successViewModel: SuccessViewModel by createViewModelLazy(
        SuccessViewModel::class,
        { viewModelStore },
        {
            val scope = requireScope()
            val owners = OwnerHolder(this, this)
            scope.viewModelFactory(
                com.apollographql.apollo.internal.a_2(
                    SuccessViewModel::class, null, null, owners.storeOwner, owners.stateRegistryOwner
                )
            )
        }
    )
    private val confettiController by lazy { ConfettiView.Controller() }

    private val guidelineTop by withId<Guideline>(R.id.guideline_top)
    private val guidelineBottom by withId<Guideline>(R.id.guideline_bottom)
    private val root by withId<ViewGroup>(R.id.success_root_card)

    private val toolbar by withId<PlusPayToolbar>(R.id.checkout_toolbar)
    private val contentGroup by withId<Group>(R.id.success_content_group)
    private val logosRecycler by withId<RecyclerView>(R.id.success_logos_recycler)
    private val title by withId<TextView>(R.id.success_title)
    private val description by withId<TextView>(R.id.success_text)
    private val button by withId<MaterialButton>(R.id.success_button)
    private val confettiView by withId<ConfettiView>(R.id.success_confetti_view)

    override fun onDestroyView() {
        // Stop the running confetti animation and release the view
        val controller = confettiController
        // Listeners are removed before cancel(), because cancel() notifies cancel and end
        // listeners, and those would otherwise run after the view is gone.
        controller.animator?.removeAllListeners()
        controller.animator?.cancel()
        controller.animator = null
        // The controller belongs to the fragment and outlives each view, so keeping this reference
        // would hold a destroyed view.
        controller.confettiView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once from the inflated layout, before any inset is applied, and handed to the
        // callbacks as the layout's own offset.
        val topGuideBegin = (guidelineTop.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val bottomGuideEnd = (guidelineBottom.layoutParams as ConstraintLayout.LayoutParams).guideEnd
        guidelineTop.applyInsets(TopInsetsCallback(this, topGuideBegin), { top() }, 2)
        guidelineBottom.applyInsets(BottomInsetsCallback(this, bottomGuideEnd), { bottom() }, 2)

        // Tied to the view lifecycle, so the callback is removed with the view and a recreated
        // view does not register a second one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            successViewModel.flowCoordinator.onBackPressed(SuccessFlowScreen.SUCCESS)
        }

        val toolbarViewController = PlusPayToolbarController(
            toolbar,
            eventsReporter,
            dependencies.theme,
            successViewModel::onCloseButtonClick,
        )

        // Must be attached before the state collector below calls showConfetti.
        confettiController.confettiView = confettiView

        button.setClickListener { successViewModel.onCloseButtonClick() }

        // Null when the card background is not a plain ColorDrawable; the adapter receives it as
        // nullable.
        val backgroundColor = (root.background as? ColorDrawable)?.color
        val logosAdapter = SuccessLogosAdapter(
            dependencies.imageLoader.value,
            dependencies.theme,
            backgroundColor
        )

        logosRecycler.run {
            adapter = logosAdapter
            addItemDecoration(
                SuccessLogosAdapter.OverlapDecoration(
                    dimenPx(R.dimen.pay_sdk_success_logo_overlapping)
                )
            )
            // The decoration makes neighbouring logos overlap by the dimen; this callback sets
            // which of the overlapping children is drawn on top.
            setChildDrawingOrderCallback(ChildDrawingOrderCallbacks.OVERLAPPING)
        }

        toolbarViewModel.toolbarState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectIn(viewCoroutineScope(), toolbarViewController::applyState)

        // Collection runs only while the view lifecycle is at least STARTED.
        successViewModel.successState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectIn(viewCoroutineScope()) { state ->
                contentGroup.isVisible = true

                // Runs on every emitted state, not only the first.
                confettiController.showConfetti(requireContext())
                title.text = state.title
                description.text = state.description
                button.text = state.buttonText
                // The list is replaced as a whole, and every item is rebound.
                logosAdapter.logos.clear()
                logosAdapter.logos.addAll(state.logos)
                logosAdapter.notifyDataSetChanged()
            }
    }
}

// Binds a view by id to the view lifecycle of the fragment
private inline fun <reified T : View> Fragment.withId(viewId: Int) = ViewProperty(
    { viewLifecycleOwner.lifecycle },
    { property: KProperty<*> ->
        try {
            requireView().findViewById<View>(viewId) as T
        } catch (e: ClassCastException) {
            // Keeps the original cast failure as the cause and names the property whose view had
            // the wrong type.
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
)
