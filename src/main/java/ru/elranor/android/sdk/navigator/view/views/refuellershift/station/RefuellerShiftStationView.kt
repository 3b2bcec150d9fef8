/*
 * Shows the result of a station lookup for a refueller shift, switching between loading, error and
 * content panels as the view model's uiState flow emits, and lets the user continue to the
 * duration screen or retry. bindState creates the view model from the router, and
 * onAttachedToWindow reads it, so bindState must run before the view is attached or the lateinit
 * access throws. Retry repeats whichever step the view model is currently in.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.station

import android.content.Context
import clicks.onClick
import helpers.toErrorMessage
import screens.RefuellerShiftDurationScreen
import kotlinx.android.synthetic.main.tanker_view_station_searcher.view.*
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.data.repository.RefuellerShiftRepository
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.SessionState as ScreenState
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import viewscope.viewScope
import screens.ViewState

class RefuellerShiftStationView(context: Context) : BaseView(context) {
    private val errorFormatter = ContextProvider(context.applicationContext)
    /**
     * Set only once, in bindState, and reused by every later call.
     */
    private lateinit var viewModel: RefuellerShiftStationViewModel

    init {
        inflate(context, R.layout.tanker_view_station_searcher, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Switch between loading, error and content blocks as the state changes
        viewScope().launch {
            // collectLatest drops handling of an older state as soon as a newer one arrives.
            viewModel.uiState.collectLatest { state ->
                tankerPreloadView.showIf(state is ScreenState.Loading)
                tankerErrorView.showIf(state is ScreenState.Error)
                tankerContentView.showIf(state is ScreenState.ContentState)
                (state as? ScreenState.ContentState)?.let {
                    it.data?.let {
                        (it as? RefuellerShift.Station)?.let { station ->
                            tankerStationTv.text = station.name
                            tankerAddressTv.text = station.address
                        }
                    }
                }
                if (state is ScreenState.Error) {
                    // A null throwable leaves the previous error description in place.
                    state.throwable?.let {
                        tankerErrorDescriptionTv.text = it.toErrorMessage(errorFormatter)
                    }
                }
            }
        }
        tankerGoingBtn.onClick {
            // Tapping does nothing while no station has been set on the view model.
            viewModel.station?.let {
                viewModel.view.navigateTo(
                    RefuellerShiftDurationScreen(
                        it
                    )
                )
            }
        }
        tankerRetryBtn.onClick {
            // In any other state the retry button has no effect.
            when (viewModel.state) {
                RefuellerShiftStationViewModel.State.Restore -> viewModel.restore()
                RefuellerShiftStationViewModel.State.StationSearch -> viewModel.searchStation(
                    viewModel.locationProvider.currentPoint.value
                )
                else -> {}
            }
        }
    }

    override fun bindState(state: ViewState) {
        // Repeated bindState calls keep the first view model, and the state argument is not used
        // here.
        if (!::viewModel.isInitialized) {
            viewModel = RefuellerShiftStationViewModel(
                router!!, RefuellerShiftRepository()
            )
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel
}
