/*
 * Shows a loading indicator, or an error panel with a retry button, while a station is fetched,
 * driven by the state flow of its view model. bindState builds the view model from the station id
 * in the arguments, the router and the SDK component's station service. onAttachedToWindow then
 * collects that state, so bindState must run before the view is attached or the lateinit access
 * throws.
 */
package ru.elranor.android.sdk.navigator.view.views.station.preload

import android.content.Context
import ru.elranor.android.sdk.navigator.di.SdkComponent
import helpers.toErrorMessage
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.LoadingView
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.ViewState as ScreenState
import viewscope.viewScope

class StationPreloadView(context: Context) : BaseView(context) {

    /**
     * Read on first access, so arguments must already be set by then; a missing bundle or key
     * throws.
     */
    private val stationId by lazy {
        arguments!!.getString(KEY_STATION_ID)!!
    }

    private val errorFormatter = ContextProvider(context.applicationContext)

    private lateinit var viewModel: StationPreloadViewModel

    companion object {
        private const val KEY_STATION_ID = "KEY_STATION_ID"
    }

    init {
        inflate(context, R.layout.tanker_view_station_preload, this)
    }

    override fun bindState(state: ScreenState) {
        // Keeps one view model across repeated bindState calls; creating it starts a load, so a
        // second instance would fetch again.
        if (!::viewModel.isInitialized) {
            viewModel = StationPreloadViewModel(
                router = router!!,
                stationId = stationId,
                stationService = (TankerSdk.sdkComponent as SdkComponent)
                    .stationService
            )
        }
        // Retry reuses the same view model, whose loadStationInfo resets state to Loading before
        // fetching.
        findViewById<ErrorView>(R.id.tankerStationErrorView).onRetryClick = {
            viewModel.loadStationInfo()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewScope().launch {
            viewModel
                .state
                .collect { state ->
                    findViewById<LoadingView>(R.id.tankerLoadingView)
                        .showIf(state is SessionState2.Loading)
                    findViewById<ErrorView>(R.id.tankerStationErrorView)
                        .showIf(state is SessionState2.Error)
                    // An Error whose throwable is null still shows the panel but leaves its
                    // previous message in place.
                    if (state is SessionState2.Error) {
                        state.throwable?.let { throwable ->
                            findViewById<ErrorView>(R.id.tankerStationErrorView)
                                .message = throwable.toErrorMessage(errorFormatter)
                        }
                    }
                }
        }
    }

    /**
     * Throws if called before the first bindState has created the view model.
     */
    override fun getViewModel(): BaseViewModel {
        return viewModel
    }
}
