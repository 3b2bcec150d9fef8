/*
 * Shows the outcome screen of a debit operation by drawing each view state from the view model and
 * passing taps and two-factor confirmation results back to it. createBinding inflates the layout,
 * looks up the required child views and connects the close button, primary button and widget
 * switch to the view model. render then updates content and visibility for each new state inside
 * one animated transition. onViewCreated registers two fragment-result listeners, one per
 * confirmation request key, and snack-bar side effects are shown over the host activity.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import androidx.fragment.app.setFragmentResultListener
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.getScreenParams
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.loadInto
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultEntity
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithSwitchView
import databinding.BankSdkTransferMe2meResultBinding
import debitresult.createResultState
import ru.yandex.mobile.gasstations.R
import sideeffect.SideEffect
import viewstate.Me2MeDebitResultViewState

/**
 * The factory builds the view model from this screen's parameters, and the provider decodes the
 * bundles returned by the two-factor confirmation screens.
 */
internal class Me2MeDebitResultFragment(
    private val viewModelFactory: Me2MeDebitResultViewModel.Factory,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider,
) : BaseMvvmFragment<
        BankSdkTransferMe2meResultBinding,
        Me2MeDebitResultViewState,
        Me2MeDebitResultViewModel
        >(
    false,
    viewModelClass = Me2MeDebitResultViewModel::class.java
) {

    // If any of the eight required views is absent, this throws a NullPointerException that names
    // the missing resource. Listeners are attached here, so they are in place before the first
    // render.
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkTransferMe2meResultBinding {
        val view = layoutInflater.inflate(R.layout.bank_sdk_transfer_me2me_result, container, false)

        // Fails on the first required child view that the layout does not contain
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val amount = ViewBindings.findChildViewById<TextView>(view, R.id.me2meDebitResultAmount) as TextView?
            ?: throw missingView(R.id.me2meDebitResultAmount)
        val button = ViewBindings.findChildViewById<BankButtonView>(view, R.id.me2meDebitResultButton) as BankButtonView?
            ?: throw missingView(R.id.me2meDebitResultButton)
        val description = ViewBindings.findChildViewById<TextView>(view, R.id.me2meDebitResultDescription) as TextView?
            ?: throw missingView(R.id.me2meDebitResultDescription)
        val image = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.me2meDebitResultImage) as AppCompatImageView?
            ?: throw missingView(R.id.me2meDebitResultImage)
        val progress = ViewBindings.findChildViewById<OperationProgressView>(view, R.id.me2meDebitResultProgress) as OperationProgressView?
            ?: throw missingView(R.id.me2meDebitResultProgress)
        val title = ViewBindings.findChildViewById<TextView>(view, R.id.me2meDebitResultTitle) as TextView?
            ?: throw missingView(R.id.me2meDebitResultTitle)
        val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, R.id.me2meDebitResultToolbar) as ToolbarView?
            ?: throw missingView(R.id.me2meDebitResultToolbar)
        val widget = ViewBindings.findChildViewById<WidgetWithSwitchView>(view, R.id.me2meDebitResultWidget) as WidgetWithSwitchView?
            ?: throw missingView(R.id.me2meDebitResultWidget)

        // Arguments are passed positionally in the binding's constructor order. The cast throws
        // ClassCastException if the layout root is not a ConstraintLayout.
        val binding = BankSdkTransferMe2meResultBinding(
            view as ConstraintLayout, amount, button, description, image, progress, title, toolbar, widget
        )
        // Closing leaves the screen through the view model's router, not through the fragment
        // itself.
        toolbar.setOnCloseButtonClickListener {
            viewModel.router.exit()
        }
        button.setOnClickListener { viewModel.onPrimaryActionClicked() }
        // The switch passes no token here. The token-carrying call comes from the auto-pull
        // confirmation listener in onViewCreated.
        widget.setListener { viewModel.onWidgetToggle(null) }
        return binding
    }

    // checkNotNull throws IllegalStateException if the screen was opened without parameters.
    override fun createViewModel(): Me2MeDebitResultViewModel =
        viewModelFactory.create(checkNotNull(getScreenParams()))

    // Only SnackBarSideEffect is handled, and any other side effect is ignored.
    override fun consumeSideEffect(sideEffect: SideEffect) {
        if (sideEffect is Me2MeDebitResultViewModel.SnackBarSideEffect) {
            SnackBar.show(requireActivity(), sideEffect.text)
        }
    }

    override fun render(viewState: Me2MeDebitResultViewState) {
        with(binding) {
            // Changes from this render animate together as one transition. The description is
            // excluded, so its text updates are not animated.
            val transition: TransitionSet = AutoTransition()
            transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transition.excludeTarget(me2meDebitResultDescription, true)
            // This must run before the view changes below so the transition can capture the state
            // before and after them.
            TransitionManager.beginDelayedTransition(root, transition)

            me2meDebitResultToolbar.render(viewState.navigationViewState)

            viewState.imageState.loadInto(me2meDebitResultImage)
            me2meDebitResultProgress.render(viewState.progressState)

            // A null title or amount uses GONE rather than INVISIBLE, so the layout closes the
            // gap. bindText still receives the null value.
            me2meDebitResultTitle.visibility = if (viewState.title != null) View.VISIBLE else View.GONE
            me2meDebitResultTitle.bindText(viewState.title)

            me2meDebitResultAmount.visibility = if (viewState.amount != null) View.VISIBLE else View.GONE
            me2meDebitResultAmount.bindText(viewState.amount)

            // The description's visibility is never changed, and only its text follows the state.
            me2meDebitResultDescription.bindText(viewState.description)

            me2meDebitResultWidget.visibility =
                if (viewState.widgetInfoState != null) View.VISIBLE else View.GONE
            // When the widget state is null, the widget is hidden without a render call, so it
            // keeps its previous content.
            viewState.widgetInfoState?.let { me2meDebitResultWidget.render(it) }
            me2meDebitResultButton.visibility =
                if (viewState.primaryButtonState != null) View.VISIBLE else View.GONE
            viewState.primaryButtonState?.let { state -> me2meDebitResultButton.render { state } }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For a debit confirmation, a token resumes the operation through onTwoFactorSuccess. A
        // cancel, or a bundle that parses to null, replaces the state with a FAILED result built
        // from undefinedResultPage.
        setFragmentResultListener(TransferTwoFactorScreenProvider.Request.CONFIRM_ME2ME_DEBIT.key) { _: String, bundle: Bundle ->
            when (val result = twoFactorScreenProvider.parseResult(bundle)) {
                is TransferTwoFactorScreenProvider.TwoFactorResult.VerificationToken -> {
                    viewModel.onTwoFactorSuccess(result.verificationToken)
                }

                TransferTwoFactorScreenProvider.TwoFactorResult.Cancel, null -> {
                    viewModel.setState(
                        createResultState(viewModel.screenParams.undefinedResultPage, Me2MeDebitResultEntity.Status.FAILED)
                    )
                }
            }
        }
        // For an auto-pull confirmation, a token repeats the widget toggle with verification. A
        // cancel or null result leaves the screen unchanged.
        setFragmentResultListener(TransferTwoFactorScreenProvider.Request.CONFIRM_ME2ME_AUTO_PULL.key) { _: String, bundle: Bundle ->
            when (val result = twoFactorScreenProvider.parseResult(bundle)) {
                is TransferTwoFactorScreenProvider.TwoFactorResult.VerificationToken -> {
                    viewModel.onWidgetToggle(result.verificationToken)
                }

                TransferTwoFactorScreenProvider.TwoFactorResult.Cancel -> {
                }

                null -> {
                }
            }
        }
    }
}
