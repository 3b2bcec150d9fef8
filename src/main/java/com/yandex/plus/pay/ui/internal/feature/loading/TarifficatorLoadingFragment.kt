/*
 * Shows a loading screen whose title and description come from a view model built from the payment
 * loading state passed in the fragment arguments. Once the view exists, it pads the view for the
 * top and bottom system insets. While the view is started, it renders each emitted screen state by
 * either hiding both texts or filling them in.
 */
package com.yandex.plus.pay.ui.internal.feature.loading

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import bundle.getParcelableCompat
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import binding.withId
import fragments.BaseTarifficatorFragment
import insets.applyInsets
import kotlinx.coroutines.flow.collectLatest
import ru.yandex.mobile.gasstations.R
import viewmodel.viewModel

internal class TarifficatorLoadingFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_loading) {

    private val component by sharedScreensComponent()

    /**
     * The factory pulls its dependencies from the shared screens component and fails with an error
     * when the arguments hold no loading state under LOADING_ARGS_KEY, so callers must set one
     * before the view model is first used.
     */
    private val viewModel: TarifficatorLoadingViewModel by viewModel {
        val strings = component.resourceProvider()
        val analytics = component.analytics()
        val logger = component.provideLogger()
        val loading = arguments
            ?.getParcelableCompat(LOADING_ARGS_KEY, TarifficatorPaymentState.Loading::class.java)
            ?: error("Arguments not found")
        TarifficatorLoadingViewModel(
            strings = strings,
            analytics = analytics,
            logger = logger,
            loading = loading,
        )
    }

    private val title by withId<TextView>(R.id.loading_title)
    private val description by withId<TextView>(R.id.loading_text)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.applyInsets {
            top()
            bottom()
        }

        // Collection is tied to the view lifecycle and runs only while started; collectLatest
        // cancels a render still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.state.collectLatest(::setScreenState)
        }
    }

    private fun setScreenState(screenState: TarifficatorLoadingScreenState) {
        when (screenState) {
            is TarifficatorLoadingScreenState.Hidden -> {
                // Hidden removes both texts from the layout instead of just making them invisible.
                title.isGone = true
                description.isGone = true
            }
            is TarifficatorLoadingScreenState.Text -> {
                title.isVisible = true
                description.isVisible = true
                title.text = screenState.title
                description.text = screenState.subtitle
            }
        }
    }

    companion object {
        /**
         * Key under which the caller stores the Parcelable loading state that the view model
         * factory reads.
         */
        const val LOADING_ARGS_KEY = "LOADING_ARGS_KEY"
    }
}
