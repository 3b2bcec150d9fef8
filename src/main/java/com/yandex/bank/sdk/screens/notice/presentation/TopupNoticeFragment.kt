/*
 * Shows a top-up notice inside a bottom sheet whose content view is created when the sheet renders
 * its custom content. Each button click goes to the view model, and each Resource state it emits
 * is drawn into that content view. Dismissing the sheet, tapping its close button or pressing back
 * each reports the close and navigates back through the view model's router. While the view
 * exists, the nearest screen host has its toolbar hidden and a transparent background. Both are
 * restored when the view is destroyed.
 */
package com.yandex.bank.sdk.screens.notice.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.CardBackground
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.bindImageModel
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView

import databinding.TopupNoticeSheetBinding

import kotlinx.parcelize.Parcelize

import resource.Resource

import ru.yandex.mobile.gasstations.R

import com.yandex.bank.core.presentation.BackPressHandler
import screen.ScreenHost

import ui.TopupNoticeContentView
import ui.TopupNoticeViewState

internal class TopupNoticeFragment(
    private val viewModelFactory: TopupNoticeViewModel.ViewModelFactory
) : BaseMvvmFragment<TopupNoticeSheetBinding, Resource<TopupNoticeViewState>, TopupNoticeViewModel>(
    false,
    48,
    viewModelClass = TopupNoticeViewModel::class.java
),
    BackPressHandler {

    /**
     * Assigned only in the bottom sheet's content factory inside createBinding. render reads it,
     * so it throws UninitializedPropertyAccessException if a state arrives before that factory has
     * run.
     */
    private lateinit var contentView: TopupNoticeContentView

    /**
     * The context is passed as a function reference. The view model asks for it only after loading
     * finishes, and does not hold one from construction.
     */
    override fun createViewModel(): TopupNoticeViewModel {
        return viewModelFactory.create(
            topupValueEntity = requireScreenParams<Arguments>().topupValueEntity,
            contextProvider = ::requireContext
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TopupNoticeSheetBinding {
        // Inflates with the fragment's own layoutInflater and ignores container, so the binding is
        // not attached to a parent here.
        return TopupNoticeSheetBinding.inflate(layoutInflater).apply {
            topupNoticeBottomSheet.render(
                state = BottomSheetDialogView.State(
                    contentView = BottomSheetDialogView.State.CustomViewContent {
                        TopupNoticeContentView(requireContext()).also {
                            contentView = it
                            // Both the error button and the main button share one handler. The
                            // view model chooses between retry and navigation from its current
                            // state.
                            val onClick = viewModel::onPrimaryButtonClick
                            with(it.binding) {
                                // The retry button sits inside the error view, so it is looked up
                                // by id within that view and not taken from the binding directly.
                                topupNoticeError.findViewById<BankButtonView>(
                                    R.id.topupNoticeErrorButton
                                ).setOnClickListener { onClick() }
                                topupNoticeButton.setOnClickListener { onClick() }
                            }
                        }
                    },
                    background = BottomSheetDialogView.State.Background.TRANSPARENT
                )
            )
            // A swipe or outside dismissal takes the same path as the close button and back press:
            // report the close, then go back.
            topupNoticeBottomSheet.setOnDismissListener {
                viewModel.reportClosed()
                viewModel.router.back()
            }
            topupNoticeBottomSheet.binding.closeButton.setOnClickListener {
                viewModel.reportClosed()
                viewModel.router.back()
            }
        }
    }

    /**
     * Both overlays are hidden first, so at most one becomes visible. Success leaves both hidden.
     * Title, text and image are not cleared on Loading or Error, so earlier values stay
     * underneath.
     */
    override fun render(viewState: Resource<TopupNoticeViewState>) {
        contentView.binding.apply {
            topupNoticeLoading.visibility = View.GONE
            topupNoticeError.visibility = View.GONE
            when (viewState) {
                is Resource.Success -> {
                    topupNoticeTitle.text = viewState.data.title.toCharSequence(contentView.context)
                    topupNoticeText.text = viewState.data.subtitle.toCharSequence(contentView.context)
                    viewState.data.image.bindImageModel(topupNoticeImage)
                    // The button render casts the state to Success, which holds only inside this
                    // branch.
                    topupNoticeButton.render(TopupNoticeButtonRender(viewState))
                }

                is Resource.Error -> {
                    topupNoticeError.visibility = View.VISIBLE
                }

                is Resource.Loading -> {
                    topupNoticeLoading.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Returning true marks the back press as consumed, so the default back handling does not also
     * run.
     */
    override fun onBackPressed(): Boolean {
        viewModel.reportClosed()
        viewModel.router.back()
        return true
    }

    /**
     * Undoes the toolbar and background changes from onViewCreated before the view is torn down.
     */
    override fun onDestroyView() {
        // The host is the nearest parent fragment implementing ScreenHost, else the activity
        var hostFragment: Fragment? = this
        // Example: with this fragment inside a fragment A, itself inside a ScreenHost fragment B,
        // the loop stops at B. If no fragment in the chain implements ScreenHost, it ends at null.
        while (hostFragment != null && hostFragment !is ScreenHost) {
            hostFragment = hostFragment.parentFragment
        }
        // Falls back to the activity. If that is not a ScreenHost either, the safe cast yields
        // null and the host is left untouched.
        val host = (hostFragment ?: activity) as? ScreenHost
        host?.apply {
            setToolbarVisible(true)
            setBackground(CardBackground.PRIMARY)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host is the nearest parent fragment implementing ScreenHost, else the activity
        var hostFragment: Fragment? = this
        while (hostFragment != null && hostFragment !is ScreenHost) {
            hostFragment = hostFragment.parentFragment
        }
        val host = (hostFragment ?: activity) as? ScreenHost
        host?.apply {
            setToolbarVisible(false)
            // Transparent here matches the sheet's transparent background, so the screen behind
            // stays visible.
            setBackground(CardBackground.TRANSPARENT)
        }
    }

    /**
     * Parcelable screen params read by createViewModel through requireScreenParams.
     */
    @Parcelize
    data class Arguments(
        val topupValueEntity: TopupValueEntity
    ) : ScreenParams

}
