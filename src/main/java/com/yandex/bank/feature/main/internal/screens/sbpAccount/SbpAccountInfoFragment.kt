/*
 * Renders the SBP account sheet as a bottom sheet whose content follows the view model's state. It
 * shows a skeleton while loading, then the server's div, an error with a retry, or the unbind
 * confirmation. Every render rebuilds the sheet's state and rewires its dismiss, close and button
 * listeners to that state, so a click acts on the state last drawn. Side effects show the unbind
 * notices in a snackbar laid over the sheet, or exit through the view model's router.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.main.api.SbpAccountInfoScreenParams
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.mvp.SideEffect
import ru.yandex.mobile.gasstations.R
import screenstate.SbpAccountInfoViewState

/**
 * The sheet of an SBP account bound to the user's account: the server's div of it, whose links open with
 * [deeplinkResolver] (its unbind link asks to confirm the unbinding here).
 */
internal class SbpAccountInfoFragment(
    private val viewModelFactory: SbpAccountInfoViewModel.Factory,
    val deeplinkResolver: DeeplinkResolver,
) : BaseMvvmFragment<SbpAccountInfoFragment.Binding, SbpAccountInfoViewState, SbpAccountInfoViewModel>(
    viewModelClass = SbpAccountInfoViewModel::class.java
) {

    /** The sheet, with the notices of the unbinding over it. */
    class Binding(val sheet: BottomSheetDialogView, val snackbar: SnackbarView) : ViewBinding {
        /**
         * Both views sit in one FrameLayout made here; the snackbar is added last, so it draws
         * over the sheet.
         */
        private val root = FrameLayout(sheet.context).apply {
            addView(sheet)
            addView(snackbar)
        }

        override fun getRoot() = root
    }

    /**
     * Both views are created in code from the inflater's context, and nothing is inflated; the
     * snackbar gets R.id.snackbar as its id.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        Binding(BottomSheetDialogView(inflater.context), SnackbarView(inflater.context).apply { id = R.id.snackbar })

    /**
     * The screen's params must be SbpAccountInfoScreenParams.
     */
    override fun createViewModel() = viewModelFactory.create(requireScreenParams<SbpAccountInfoScreenParams>())

    override fun render(viewState: SbpAccountInfoViewState) {
        val sheet = binding.sheet
        // Leaving the sheet closes it; leaving the confirmation also stops an unbinding under way.
        val leave: (Boolean) -> Unit = when (viewState) {
            // Each state gets its own leave action, and a confirmation with an unbinding under way
            // gets a different one from an idle confirmation.
            SbpAccountInfoViewState.Loading -> SbpAccountInfoRender1Action(this)
            is SbpAccountInfoViewState.Content -> SbpAccountInfoRender2Action(this)
            is SbpAccountInfoViewState.Error -> SbpAccountInfoRender3Action(this)
            is SbpAccountInfoViewState.UnbindConfirmation ->
                if (viewState.inProgress) SbpAccountInfoRender5Action(this) else SbpAccountInfoRender4Action(this)
        }
        sheet.render(
            when (viewState) {
                // Loading and Content draw a custom view made by a factory; Error and
                // UnbindConfirmation draw a title and text with buttons.
                SbpAccountInfoViewState.Loading -> BottomSheetDialogView.State(BottomSheetDialogView.State.CustomViewContent(SbpAccountInfoSkeletonFactory(this)))
                is SbpAccountInfoViewState.Content -> BottomSheetDialogView.State(
                    BottomSheetDialogView.State.CustomViewContent(SbpAccountInfoBottomSheetViewFactory(this, viewState))
                )
                is SbpAccountInfoViewState.Error -> BottomSheetDialogView.State(
                    BottomSheetDialogView.State.Content(viewState.title, viewState.description),
                    primary = BankButtonView.State.Default(Text.Resource(R.string.bank_sdk_error_retry))
                )
                is SbpAccountInfoViewState.UnbindConfirmation -> with(viewState.unbindState) {
                    // While an unbinding runs, the confirm button shows loading and its click is
                    // ignored below; the cancel button stays active.
                    BottomSheetDialogView.State(
                        BottomSheetDialogView.State.Content(title, subtitle),
                        primary = if (viewState.inProgress) BankButtonView.State.Loading else BankButtonView.State.Default(confirmButton),
                        secondary = BankButtonView.State.Default(cancelButton)
                    )
                }
            }
        )
        // Dismissing passes false to the leave action, while the close and secondary buttons pass
        // true.
        sheet.setOnDismissListener { leave(false) }
        sheet.binding.closeButton.setOnClickListener { leave(true) }
        sheet.binding.secondaryButton.setOnClickListener { leave(true) }
        // The primary button retries in Error. In UnbindConfirmation it starts an unbinding only
        // when none is running, so a second tap starts nothing. In Loading and Content it does
        // nothing.
        sheet.binding.primaryButton.setOnClickListener {
            when (viewState) {
                is SbpAccountInfoViewState.Error -> viewModel.loadSbpAccountInfoScreen()
                is SbpAccountInfoViewState.UnbindConfirmation -> if (!viewState.inProgress) viewModel.unbindAccount()
                else -> Unit
            }
        }
    }

    /**
     * Notices go to the snackbar over the sheet, CloseScreen leaves through the view model's
     * router, and other effects go to the base class.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is SbpAccountInfoViewModel.SbpAccountInfoSideEffect.ShowNotification ->
                binding.snackbar.show(sideEffect.title, sideEffect.subtitle)
            is SbpAccountInfoViewModel.SbpAccountInfoSideEffect.CloseScreen -> viewModel.router.exit()
            else -> super.consumeSideEffect(sideEffect)
        }
    }

    companion object {
        /**
         * Gives callers that hold only the fragment its view model.
         */
        fun viewModelOf(fragment: SbpAccountInfoFragment): SbpAccountInfoViewModel = fragment.viewModel
    }
}
