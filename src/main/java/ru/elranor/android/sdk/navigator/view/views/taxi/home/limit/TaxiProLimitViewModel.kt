/*
 * Shows a driver's taximeter limit and lets them submit a new one, reporting progress through
 * `state` as Loading, then Content or Error. `init` starts the first fetch, and `loadData` can be
 * called again later. Submitting also switches to Loading. On success it sends "RESULT_SET_LIMIT"
 * to the router and then exits, so the screen never shows content after a save. A
 * `CancellationException` never becomes an Error state.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home.limit

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import taxirouting.TaxiRouter as AppRouter
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaximeterHomeManager
import ru.elranor.viewmodel.BaseViewModel

internal class TaxiProLimitViewModel(
    private val router: AppRouter,
    private val repository: TaximeterHomeManager
) : BaseViewModel() {

    val state = MutableStateFlow<SessionState>(SessionState.Loading)

    init {
        loadData()
    }

    /** Loads the driver's limit (the error view's retry loads it again). */
    fun loadData() {
        viewModelScope.launch {
            state.value = SessionState.Loading
            kotlin.runCatching { repository.api.getTaximeterLimit() }.fold(
                { state.value = SessionState.ContentState(it) },
                { if (it !is CancellationException) state.value = SessionState.Error(it) }
            )
        }
    }

    fun onSetLimitClick(sum: String) {
        viewModelScope.launch {
            state.value = SessionState.Loading
            kotlin.runCatching { repository.setTaximeterLimit(sum.toDouble()) }.fold(
                {
                    router.sendResult("RESULT_SET_LIMIT", Unit)
                    router.exit()
                },
                { if (it !is CancellationException) state.value = SessionState.Error(it) }
            )
        }
    }
}
