/*
 * Shows the initial screen: the view model comes from the screen component's factory using the
 * screen params, status view buttons call into it, and each view state is rendered as a progress
 * indicator, status content and an optional hyperlink. The secondary button opens a bottom sheet
 * whose action resets the interactor and then navigates to the start screen.
 */
package com.yandex.bank.sdk.screens.initial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyArguments
import com.yandex.bank.core.utils.ext.view.setVisibleAnimated
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetHelper
import databinding.InitialBinding
import di.ComponentProvider
import di.InitialComponent
import navigation.ScreenFragment
import states.InitialViewState

internal class InitialFragment(
    private val component: ComponentProvider
) : BaseMvvmFragment<InitialBinding, InitialViewState, InitialViewModel>(false, viewModelClass = InitialViewModel::class.java),
    ScreenFragment {

    /**
     * Read from the fragment arguments on first access, not at construction.
     */
    private val screenParams by lazyArguments<InitialFragmentScreenParams>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = requireBinding() as InitialBinding
        super.onViewCreated(view, savedInstanceState)

        (requireBinding() as InitialBinding).statusView.setPrimaryButtonOnClickListener { viewModel.onPrimaryButtonClick() }
        binding.statusView.setPrimaryButtonOnClickListener { viewModel.onPrimaryButtonClick() }

        binding.statusView.setSecondaryButtonClickListener {
            showYandexAccauntBottomSheet()
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): InitialBinding {
        return InitialBinding.inflate(inflater, container)
    }

    override fun createViewModel(): InitialViewModel {
        return (component.screenComponent() as InitialComponent)
            .viewModelFactory
            .get()
            .create(screenParams)
    }

    override fun render(viewState: InitialViewState) {
        val binding = requireBinding() as InitialBinding

        // Progress fades over 250 ms and becomes GONE when hidden; the last argument is 250 - 150
        // = 100 ms.
        binding.initialProgress.setVisibleAnimated(
            viewState.loading,
            LOADING_VISIBILITY_ANIMATION_DURATION,
            View.GONE,
            LOADING_VISIBILITY_ANIMATION_DURATION - 150L
        )

        // Enabled while loading or when a hyperlink exists; for example, not loading with no link
        // disables it.
        setEnabled(viewState.hyperLink != null || viewState.loading)

        binding.statusView.render(viewState.status)

        binding.statusView.setHyperLinkText(viewState.hyperLink)
        // The listener is replaced on every render; each click resolves the link before handing
        // both forms to the deeplink handler, and a null link does nothing.
        binding.statusView.setHyperLinkOnClickListener { link ->
            val model = viewModel
            if (link != null) {
                model.deeplinkHandler.handle(link, resolvedLink = model.linkResolver.resolve(link))
            }
        }
    }

    /**
     * The interactor is reset before navigation, so the start screen is created after the reset.
     */
    private fun showYandexAccauntBottomSheet() = BottomSheetHelper.show(this) {
        with(viewModel) {
            interactor.reset()
            router.navigateTo(screenFactory.createStartScreen())
        }
    }

    private companion object {
        /**
         * Both the fade duration and the 100 ms derived value in render depend on this constant.
         */
        const val LOADING_VISIBILITY_ANIMATION_DURATION = 250L
    }
}
