/*
 * Shows a success screen whose title, subtitle, button text and row of overlapping logos come from
 * TarifficatorSuccessViewModel's uiState, with a confetti burst on each state update. The content
 * group becomes visible only after the first state arrives. The action button, the toolbar
 * controller's callback and the system back press all call onSuccessButtonClick on that view
 * model. Top and bottom guidelines are shifted by system insets. Views are looked up lazily
 * through withId, and the confetti emitter outlives the view, so onDestroyView detaches it.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.success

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
import androidx.activity.addCallback
import com.google.android.material.button.MaterialButton
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.pay.ui.api.confetti.ConfettiView
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModelFactory
import com.yandex.plus.pay.ui.internal.feature.success.TarifficatorSuccessViewModel
import confetti.showConfetti
import drawables.PayToolbarRouter
import insets.applyInsets
import kotlin.reflect.KProperty
import recycler.ChildDrawingOrderCallbacks
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import success.SuccessLogosAdapter
import viewbinding.ViewBindingProperty
import viewext.dimenPx
import clicks.setClickListener
import payconfig.PlusPayConfig
import viewmodels.FamilyToolbarViewModel

internal class SuccessFragment : Fragment(R.layout.pay_sdk_fragment_tarifficator_success) {

    /**
     * Resolved from the scope on first use, which is in onViewCreated, so requireScope must
     * succeed by then.
     */
    private val eventsReporter: PayToolbarRouter by lazy {
        requireScope().get<PayToolbarRouter>()
    }
    private val dependencies: PlusPayConfig by lazy {
        requireScope().get<PlusPayConfig>()
    }

    // Both view models are kept in this fragment's store, not in the activity's.
    private val toolbarViewModel: FamilyToolbarViewModel by createViewModelLazy(
        FamilyToolbarViewModel::class,
        { viewModelStore },
        factoryProducer = { scopeViewModelFactory(requireScope(), FamilyToolbarViewModel::class, null) }
    )
    private val successViewModel: TarifficatorSuccessViewModel by createViewModelLazy(
        TarifficatorSuccessViewModel::class,
        { viewModelStore },
        factoryProducer = { scopeViewModelFactory(requireScope(), TarifficatorSuccessViewModel::class, null) }
    )
    /**
     * Lives as long as the fragment instance rather than its view, so onDestroyView must drop its
     * view and animator to avoid holding a destroyed view.
     */
    private val confettiController by lazy { ConfettiView.Emitter() }

    /**
     * Each lookup calls requireView, so these properties are usable only while the fragment has a
     * view.
     */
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
        // Listeners are removed before cancel because cancel notifies listeners of cancel and end,
        // which would otherwise run against the view being torn down.
        controller.animator?.removeAllListeners()
        controller.animator?.cancel()
        controller.animator = null
        controller.confettiView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout's original offsets are read once, so each insets pass adds to them instead of
        // to an already shifted value; for a begin of 16 px and a top inset of 24 px the guideline
        // sits at 40 px on every pass.
        val topGuideBegin = (guidelineTop.layoutParams as ConstraintLayout.LayoutParams).guideBegin
        val bottomGuideEnd = (guidelineBottom.layoutParams as ConstraintLayout.LayoutParams).guideEnd
        guidelineTop.applyInsets({ insets -> guidelineTop.setGuidelineBegin(topGuideBegin + insets.top) }) { top() }
        guidelineBottom.applyInsets({ insets -> guidelineBottom.setGuidelineEnd(bottomGuideEnd + insets.bottom) }) { bottom() }

        // Bound to viewLifecycleOwner so it is removed with the view; while registered it consumes
        // back presses and sends them to the same handler as the button.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            successViewModel.onSuccessButtonClick()
        }

        // The toolbar's action is wired to the same view model call as the button and back press.
        val toolbarViewController = PlusPayToolbarController(
            toolbar,
            eventsReporter,
            dependencies.imageLoader,
            successViewModel::onSuccessButtonClick,
        )

        confettiController.confettiView = confettiView

        button.setClickListener { successViewModel.onSuccessButtonClick() }

        // Null unless the card's background is a plain ColorDrawable.
        val backgroundColor = (root.background as? ColorDrawable)?.color
        val logosAdapter = SuccessLogosAdapter(
            dependencies.imageLoader,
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
            // Works with OverlapDecoration to set which logo is drawn over its neighbour where
            // they overlap.
            setChildDrawingOrderCallback(ChildDrawingOrderCallbacks.OVERLAPPING)
        }

        // flowWithLifecycle stops collection when the view drops below STARTED and starts it again
        // on return.
        toolbarViewModel.toolbarState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this), toolbarViewController::render)

        successViewModel.uiState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                contentGroup.isVisible = true

                confettiController.showConfetti(requireContext())
                title.text = state.title
                description.text = state.subtitle
                button.text = state.buttonText
                // Clearing first keeps logos from piling up across emissions; notifyDataSetChanged
                // then rebinds every item.
                logosAdapter.logos.clear()
                logosAdapter.logos.addAll(state.imageUrls)
                logosAdapter.notifyDataSetChanged()
            }
    }
}

// Binds a view by id to the view lifecycle of the fragment
private inline fun <reified T : View> Fragment.withId(viewId: Int) = ViewBindingProperty(
    { viewLifecycleOwner.lifecycle },
    { property: KProperty<*> ->
        try {
            // A view of the wrong type fails this cast, and the rethrow names the delegated
            // property so the bad binding can be located.
            requireView().findViewById<View>(viewId) as T
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
)
