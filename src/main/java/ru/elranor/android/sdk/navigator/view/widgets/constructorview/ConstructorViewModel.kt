/*
 * Loads constructor data as soon as the model is created and publishes it through two state flows:
 * a list of list items and an optional parsed background color. Each load cancels the previous
 * one, shows a loading placeholder, fetches from the data source, stores the result in saved
 * state, then turns each group into a GroupItem with its border style filled in. A failure other
 * than cancellation replaces the list with an error placeholder. On destruction the running load
 * is cancelled and, when an event was passed in, a hidden event is logged.
 */
package ru.elranor.android.sdk.navigator.view.widgets.constructorview

import actions.ActionService
import ru.elranor.android.sdk.navigator.analytics.Analytics
import androidx.lifecycle.viewModelScope
import dataprovider.ConstructorDataProvider as DataSource
import ru.elranor.android.sdk.navigator.analytics.EventLogger
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor.GroupItem
import deeplink.DeeplinkOpener
import recycler.ListItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.elranor.navigation.Router
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle
import ru.elranor.viewmodel.ViewScreenViewModel
import savedstate.SavedState
import listitems.ErrorState
import listitems.LoadingState

internal class ConstructorViewModel(
    private val dataSource: DataSource,
    private val actionService: ActionService,
    val deepLinkOpener: DeeplinkOpener,
    val router: Router?,
    private val savedState: SavedState,
    val tag: String?,
    val event: Constants.Event?,
    private val errorHandler: ContextProvider?,
) : ViewScreenViewModel() {

    /**
     * Holds the running load so that a new load or destruction can cancel it, which keeps at most
     * one load writing to the flows.
     */
    private var loadJob: Job? = null

    /**
     * Starts empty, then holds a single LoadingState, a single ErrorState, or one GroupItem per
     * group.
     */
    private val groupsFlow = MutableStateFlow<List<ListItem>>(emptyList())
    /**
     * Stays null until the loaded data carries a color string that parses.
     */
    private val backgroundColorFlow = MutableStateFlow<Int?>(null)
    
    val groups = groupsFlow
    val backgroundColor = backgroundColorFlow


    /**
     * Loading starts at construction, so the flows begin filling without any call from the caller.
     */
    init {
        loadData()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        loadJob?.cancel()
        event?.let {
            EventLogger.log(Constants.EventKey.Hidden.rawValue, "", Analytics, it)
        }
    }
    
    fun loadData() {
        // Cancelling first stops a stale load from overwriting the state of a newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching {
                // The placeholder is set inside runCatching, so every load, retries included,
                // shows loading before the fetch.
                groupsFlow.value = listOf(LoadingState())
                dataSource.getData()
            }.onSuccess { data ->
                savedState.put("KEY_CONSTRUCTOR_VIEW_DATA", data)
                
                // With no groups, the loading placeholder is replaced by an empty list.
                if (data.groups.isNotEmpty()) {
                    val groupList = data.groups
                    // Groups without a style get a default GroupStyle, and a border style the
                    // group already has is kept; with three unstyled groups the result is Rounded,
                    // Rounded, RoundedTop.
                    val processedGroups = groupList.mapIndexed { index, group ->
                        val originalStyle = group.style ?: ConstructorViewStyle.GroupStyle()
                        // The last group gets rounded top corners unless a border style is given
                        val borderStyle = originalStyle.borderStyle
                            ?: if (index == groupList.size - 1) {
                                ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.GroupStyle.BorderStyle.RoundedTop
                            } else {
                                ru.elranor.android.sdk.navigator.models.data.ConstructorViewStyle.GroupStyle.BorderStyle.Rounded
                            }
                        
                        // The groups are copied instead of changed, so the data put into saved
                        // state keeps its original styles.
                        val updatedStyle = originalStyle.copy(borderStyle = borderStyle)
                        val updatedGroup = group.copy(style = updatedStyle)
                        GroupItem(updatedGroup)
                    }
                    groupsFlow.value = processedGroups
                } else {
                    groupsFlow.value = emptyList()
                }

                // If the data has no color, the previous color stays; a string that parseColor
                // rejects sets null instead of failing the whole load.
                data.backgroundColor?.let { colorString ->
                    backgroundColorFlow.value = runCatching {
                        android.graphics.Color.parseColor(colorString)
                    }.getOrNull()
                }
            }.onFailure { exc ->
                if (exc is CancellationException) return@onFailure
                // runCatching also catches cancellation, so the check above keeps a cancelled load
                // from showing ErrorState.
                groupsFlow.value = listOf(ErrorState())
            }
        }
    }

    data class Result(
        val key: String?,
        val value: String?
    )

}
