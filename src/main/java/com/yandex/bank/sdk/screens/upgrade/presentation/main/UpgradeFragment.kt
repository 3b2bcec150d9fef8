/*
 * Displays an upgrade form driven by UpgradeViewModel. Each view state is turned into a list of
 * the status widget and form fields. A shimmer placeholder list stands in for that list while the
 * state is loading. When loading finishes, an animated hand-off swaps the shimmer for the form,
 * and two nullable animator fields stop renders from restarting or cutting across running
 * animations. One-off side effects show a snackbar or mark wrongly filled fields. The dependency
 * component is created lazily and released when the fragment is destroyed.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.main

import adapters.DelegatesAdapter
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.addListener
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bindings.UpgradeScreenBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.ext.view.isScrolledToEnd
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder.itemUpgradeFieldAdapterDelegate
import com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder.itemUpgradeLoadingAdapterDelegate
import com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder.statusWidgetAdapterDelegate
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import di.ComponentProvider
import diff.FormItemDiffCallback
import com.yandex.bank.core.mvp.SideEffect
import listitems.StatusWidgetItem
import listitems.UpgradeFieldItem
import listitems.UpgradeListItem
import listitems.UpgradeLoadingItem
import ru.yandex.mobile.gasstations.R
import scrolling.ScrollableForm

/**
 * Implements ScrollableForm so a host can ask whether the currently shown list can still scroll.
 */
internal class UpgradeFragment(
    private val component: ComponentProvider,
) : BaseMvvmFragment<UpgradeScreenBinding, UpgradeViewState, UpgradeViewModel>(viewModelClass = UpgradeViewModel::class.java), ScrollableForm {

    /**
     * Lazy so it is first built when onViewCreated attaches it, after viewModel exists. Field, URL
     * and widget taps go straight to the view model, and AsyncDifferConfig diffs new lists off the
     * main thread.
     */
    private val formAdapter by lazy {
        DelegatesAdapter(
            AsyncDifferConfig.Builder(FormItemDiffCallback).build(),
            itemUpgradeFieldAdapterDelegate(
                viewModel::onFormFieldClicked,
                viewModel::onUrlClicked,
            ),
            statusWidgetAdapterDelegate(viewModel::onWidgetClicked)
        )
    }

    /**
     * Holds only loading placeholder rows; its item list is set once in onViewCreated.
     */
    private val shimmerAdapter by lazy {
        DelegatesAdapter(
            AsyncDifferConfig.Builder(FormItemDiffCallback).build(),
            itemUpgradeLoadingAdapterDelegate(),
        )
    }

    /**
     * Built once per fragment instance from the factory; onDestroy releases that factory.
     */
    private val upgradeComponent by lazy { component.upgradeComponentFactory().create(component) }

    override fun createViewModel(): UpgradeViewModel = upgradeComponent.createViewModel()

    /**
     * The safe cast means side effects of any other type are dropped without effect.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        (sideEffect as? UpgradeViewModel.UpgradeSideEffect)?.let { effect ->
            with(fragmentBinding) {
                when (effect) {
                    is UpgradeViewModel.UpgradeSideEffect.ShowSnackbar -> {
                        snackbar.show(effect.text)
                    }
                    is UpgradeViewModel.UpgradeSideEffect.IncorrectFields -> {
                        // With no items submitted yet there is nothing to mark, so the
                        // accessibility warning is skipped as well.
                        val items = formAdapter.items ?: return@with
                        root.announceForAccessibility(
                            getText(R.string.bank_sdk_uprid_accessibility_incorrectly_filled_fields_warning)
                        )
                        // Each field named in the effect is rebound with UpgradeFieldItem.Payload
                        // and its content is announced. For example, items [widget, A, B] with
                        // entities {B} call notifyItemRangeChanged(2, 1, Payload).
                        items.forEachIndexed { index, item ->
                            if (item is UpgradeFieldItem && item.entity.field in effect.entities) {
                                formAdapter.notifyItemRangeChanged(index, 1, UpgradeFieldItem.Payload)
                                recyclerForm.announceForAccessibility(
                                    item.entity.content.toCharSequence(requireContext())
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun render(viewState: UpgradeViewState) {
        with(fragmentBinding) {
            errorView.render(viewState.errorState)

            // While loading, the form list is left untouched and only the shimmer is handled.
            if (viewState.isLoading) {
                renderShimmer()
            } else {
                val previous = lastViewState
                // The status widget, if any, comes first, and the fields follow only when there is
                // no error. An error state with a widget gives a one-item list.
                val items = buildList<UpgradeListItem> {
                    viewState.statusWidget?.let {
                        add(StatusWidgetItem(it))
                    }
                    addAll(
                        viewState.fields.takeUnless { viewState.errorState != null }
                            ?.map { field ->
                                UpgradeFieldItem(field)
                            }.orEmpty()
                    )
                }
                formAdapter.items = items

                // While the hand-off animation runs, visibility belongs to it; its end listener
                // hides the shimmer.
                if (transitionAnimator?.isStarted != true) {
                    // Animates only on a loading-to-loaded change against the previous state. A
                    // first render (previous null) or an already-loaded state just flips
                    // visibility.
                    if (previous?.isLoading == true && !viewState.isLoading) {
                        transitionFromShimmer()
                    } else {
                        recyclerForm.isVisible = true
                        recyclerShimmer.isVisible = false
                    }
                }
            }

            // Hidden during loading and on error; enabling below is applied regardless.
            buttonSend.isVisible = !viewState.isLoading && viewState.errorState == null
            buttonSend.render {
                if (viewState.isSubmitting) {
                    BankButtonView.State.Loading
                } else {
                    BankButtonView.ButtonState.Content(Text.Resource(R.string.bank_sdk_uprid_button_send))
                }
            }
            buttonSend.isEnabled = viewState.isSubmitEnabled

            // The text is flattened to a String and rebuilt by toSpanned with onUrlClicked as the
            // link handler. The LinkMovementMethod set in onViewCreated makes the links tappable.
            textAgreement.isVisible = viewState.agreementText != null
            textAgreement.text = viewState.agreementText
                ?.toCharSequence(textAgreement.context)
                ?.toString()
                ?.toSpanned(viewModel::onUrlClicked)

            // Stored last so the next render compares against this state.
            lastViewState = viewState
        }
    }

    /**
     * Non-null from creation of the shimmer-to-form set until its end listener or onDestroyView
     * clears it.
     */
    private var transitionAnimator: Animator? = null

    /**
     * Stops any pending shimmer fade-in, then plays two 300 ms animators together. The shimmer
     * fades 1 to 0 while sliding up by half the form height, and the form fades in after a 100 ms
     * delay.
     */
    private fun UpgradeScreenBinding.transitionFromShimmer() {
        shimmerAnimator?.cancel()
        shimmerAnimator = null

        val shimmerHide = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { value ->
                recyclerShimmer.translationY = -recyclerForm.height / 2 * (1f - value.animatedValue as Float)
                recyclerShimmer.alpha = value.animatedValue as Float
            }
            interpolator = defaultInterpolator
            duration = 300
            startDelay = 0
        }

        val formShow = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { value ->
                recyclerForm.alpha = value.animatedValue as Float
            }
            interpolator = defaultInterpolator
            duration = 300
            startDelay = 100
        }

        val set = AnimatorSet()
        // Assigned before start so renders during the animation see isStarted and leave visibility
        // alone.
        transitionAnimator = set
        set.apply {
            recyclerForm.isVisible = true
            playTogether(shimmerHide, formShow)
            // Hides the shimmer, settles the form at full alpha and zero offset, and clears the
            // field so render resumes direct toggling.
            addListener(onEnd = {
                recyclerShimmer.isVisible = false
                recyclerForm.animate()?.alpha(1f)
                recyclerForm.translationY = 0f
                transitionAnimator = null
            })
            // Adds a second listener that also moves the form. As the value goes 1 to 0, the form
            // slides from +height/2 (for example +400 at height 800) up to 0, meeting the shimmer
            // leaving upward.
            addListener(onStart = {
                shimmerHide.addUpdateListener {
                    recyclerShimmer.translationY = -recyclerForm.height / 2 * (1f - it.animatedValue as Float)
                    recyclerForm.translationY = recyclerForm.height / 2 * it.animatedValue as Float
                }
            })
            start()
        }
    }

    /**
     * Non-null from renderShimmer until its fade-in ends or onDestroyView clears it;
     * transitionFromShimmer cancels it.
     */
    private var shimmerAnimator: Animator? = null

    /**
     * Returns early once a fade-in is started, so repeated loading renders don't restart it.
     * Otherwise it hides the form, shows the shimmer at alpha 0, and fades it in over 300 ms after
     * a 300 ms delay.
     */
    private fun UpgradeScreenBinding.renderShimmer() {
        if (shimmerAnimator?.isStarted == true) return

        val animator = ValueAnimator.ofFloat(0f, 1f)
        shimmerAnimator = animator

        recyclerShimmer.alpha = 0f
        recyclerShimmer.isVisible = true
        recyclerForm.isVisible = false
        animator.addUpdateListener { recyclerShimmer.alpha = it.animatedValue as Float }
        animator.interpolator = defaultInterpolator
        animator.duration = 300
        animator.startDelay = 300
        // Re-zeroes alpha when the animator starts so the fade always begins from transparent.
        animator.addListener(
            onStart = {
                recyclerShimmer.alpha = 0f
            }
        )
        animator.addListener(
            onEnd = {
                shimmerAnimator = null
            }
        )
        animator.start()
    }

    /**
     * Views are looked up in a fixed order, with id always holding the last one tried. The toolbar
     * is required but not kept in the binding.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): UpgradeScreenBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_upgrade, container, false)
        // Every view of the layout must be present, otherwise the id of the missing one is reported
        var id = R.id.buttonSend
        val buttonSend = ViewBindings.findChildViewById<BankButtonView>(view, id)
        if (buttonSend != null) {
            id = R.id.errorView
            val errorView = ViewBindings.findChildViewById<ErrorView>(view, id)
            if (errorView != null) {
                id = R.id.recyclerForm
                val recyclerForm = ViewBindings.findChildViewById<RecyclerView>(view, id)
                if (recyclerForm != null) {
                    id = R.id.recyclerShimmer
                    val recyclerShimmer = ViewBindings.findChildViewById<RecyclerView>(view, id)
                    if (recyclerShimmer != null) {
                        id = R.id.snackbar
                        val snackbar = ViewBindings.findChildViewById<SnackbarView>(view, id)
                        if (snackbar != null) {
                            id = R.id.textAgreement
                            val textAgreement = ViewBindings.findChildViewById<TextView>(view, id)
                            if (textAgreement != null) {
                                id = R.id.toolbar
                                if (ViewBindings.findChildViewById<ToolbarView>(view, id) != null) {
                                    return UpgradeScreenBinding(
                                        view as ConstraintLayout,
                                        buttonSend,
                                        errorView,
                                        recyclerForm,
                                        recyclerShimmer,
                                        snackbar,
                                        textAgreement,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // id is the first lookup that returned null, so its resource name identifies the missing
        // view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Releases the factory used by the lazy upgradeComponent before the base class finishes
     * destruction.
     */
    override fun onDestroy() {
        component.upgradeComponentFactory().release()
        super.onDestroy()
    }

    /**
     * Cancels both animators so they stop updating this binding's views. Nulling the fields lets a
     * new view start fresh, since render and renderShimmer check them.
     */
    override fun onDestroyView() {
        shimmerAnimator?.cancel()
        shimmerAnimator = null
        transitionAnimator?.cancel()
        transitionAnimator = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onViewCreated()

        with(fragmentBinding) {
            buttonSend.setOnClickListener { viewModel.onSubmit() }
            recyclerShimmer.layoutManager = LinearLayoutManager(context)
            recyclerShimmer.setAdapter(shimmerAdapter)
            recyclerForm.layoutManager = LinearLayoutManager(context)
            recyclerForm.setAdapter(formAdapter)
            // Default item animations are disabled on both lists, including for the payload
            // rebinds from IncorrectFields.
            recyclerShimmer.itemAnimator = null
            recyclerForm.itemAnimator = null

            errorView.setPrimaryButtonOnClickListener(viewModel::retry)

            textAgreement.movementMethod = LinkMovementMethod.getInstance()

            // One placeholder row per entry of SimpleIdFormFieldEntity.sorted, so 5 entries give 5
            // loading rows.
            shimmerAdapter.items = List(SimpleIdFormFieldEntity.sorted.size) { UpgradeLoadingItem }
        }
    }

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * offset is not used; the result is true while whichever list is visible has not reached its
     * end.
     */
    override fun isFormScrollable(offset: Float): Boolean = with(fragmentBinding) {
        if (recyclerForm.isVisible) {
            !recyclerForm.isScrolledToEnd()
        } else {
            !recyclerShimmer.isScrolledToEnd()
        }
    }

    /**
     * Loaded on first use from the fragment's context, which is the first shimmer or transition
     * animation.
     */
    private val defaultInterpolator by lazy {
        AnimationUtils.loadInterpolator(context, R.anim.bank_sdk_default_interpolator)
    }

    /**
     * Null until the first render; used only to detect the loading-to-loaded change.
     */
    private var lastViewState: UpgradeViewState? = null
}
